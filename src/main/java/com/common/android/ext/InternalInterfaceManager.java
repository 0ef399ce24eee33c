/*
 * Gives the Unity side one object for native services: most methods forward to the SystemFunction
 * singleton and do nothing, or return a fixed default, when that singleton is absent. The class
 * itself holds a context, a Unity message listener and a target game object name.
 * handleActivityResult uses the listener and the name to report a finished share back to Unity, so
 * setUnityMessageListener and setGameObjectName must be called before that report can be sent.
 * openCameraFlash has its own logic, and below API 23 it keeps a Camera handle in a field between
 * calls.
 */
package com.common.android.ext;

import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraManager;
import android.os.Build;
import android.util.Log;

import com.common.android.analyticscenter.listener.UnityMessageListener;
import com.common.android.listener.InternalUnityMsgListener;
import com.common.android.moregame.MoreGames;
import com.common.android.moregame.moregameanimation.MoreGameAnimation;

import org.json.JSONException;
import org.json.JSONObject;

public class InternalInterfaceManager {
    private static final String Tag = "UnityInternalManager";
    private static final String SDK_VERSION = "internal_sdk-android-lib-v1.0.3";

    /**
     * Lazily created shared instance; the context passed to the first getInstance call is the one
     * kept for the rest of the process.
     */
    private static InternalInterfaceManager instance = null;
    private UnityMessageListener unityMessageListener;
    private Context context;
    private String gameObjectName;
    private String gameObjectNameForVideo;
    private InternalUnityMsgListener internalUnityMsgListener;
    /**
     * Holds the legacy Camera only while the torch is on below API 23; it is released and cleared
     * when the torch is switched off.
     */
    private Camera camera;

    public InternalInterfaceManager(Context context) {
        this.context = context;
    }

    /**
     * Only the first call builds the instance, and a context passed later is ignored, so
     * showMoreGame and openCameraFlash keep using the first one.
     */
    public static InternalInterfaceManager getInstance(final Context context) {
        if (instance == null) {
            instance = new InternalInterfaceManager(context);
        }
        return instance;
    }

    public UnityMessageListener getUnityMessageListener() {
        return unityMessageListener;
    }

    public void setUnityMessageListener(UnityMessageListener unityMessageListener) {
        this.unityMessageListener = unityMessageListener;
    }

    public void setGameObjectName(String gameObjectName) {
        this.gameObjectName = gameObjectName;
    }

    public void setGameObjectNameForVideo(String gameObjectNameForVideo) {
        Log.i("InternalInterface", "setGameObjectNameForVideo" + gameObjectNameForVideo);
        this.gameObjectNameForVideo = gameObjectNameForVideo;
    }

    public String getGameObjectName() {
        return gameObjectName;
    }

    /**
     * 点击新闻时调用
     */
    public void doNewsBlast() {
        // Each forwarder below follows this pattern: when SystemFunction.getInstance() is null the
        // call is dropped silently and no error reaches Unity.
        if (SystemFunction.getInstance() != null) {
            SystemFunction.getInstance().newsBlast();
        }
    }

    /**
     * 点击Rate Us时调用
     */
    public void rateUs() {
        if (SystemFunction.getInstance() != null) {
            SystemFunction.getInstance().rateUs();
        }
    }

    /**
     * dismiss rate us dialog
     */
    public void dissmissRateUs() {
        if (SystemFunction.getInstance() != null) {
            SystemFunction.getInstance().dismissRateUs();
        }
    }

    /**
     * 是否已经点击了[Rate Us]按钮
     */
    public boolean isRated() {
        if (SystemFunction.getInstance() != null) {
            return SystemFunction.getInstance().isRate();
        }

        // Without SystemFunction the answer is false, the same as for a user who has not rated.
        return false;
    }

    /**
     * 通过访问指定URL来打开网页
     *
     * @param url 要打开网页的URL地址
     */
    public void openUrl(String url) {
        if (SystemFunction.getInstance() != null) {
            SystemFunction.getInstance().openUrl(url);
        }
    }

    /**
     * 通过调用intent来启动发件程序发送邮件
     *
     * @param subject   邮件主题
     * @param emailBody 邮件内容包含链接及对游戏的评论，用户可以在调用邮件程序时再修改
     */
    public void sendMailByIntent(String subject, String emailBody) {
        if (SystemFunction.getInstance() != null) {
            SystemFunction.getInstance().sendMailByIntent(subject, emailBody);
        }
    }

    /**
     * 弹出alert dialog
     *
     * @param message The message of dialog
     */
    public void popAlertDialog(String message) {
        if (SystemFunction.getInstance() != null) {
            SystemFunction.getInstance().popAlertDialog(message);
        }
    }

    /**
     * 弹出outputString Toast
     */
    public void makeToast(String outputStr) {
        if (SystemFunction.getInstance() != null) {
            SystemFunction.getInstance().makeToast(outputStr);
        }
    }

    /**
     * 返回SD卡存储路径
     */
    public String getSdCardPath() {
        if (SystemFunction.getInstance() != null) {
            return SystemFunction.getInstance().getSdCardPath();
        }
        // Null, not an empty path, signals that no SystemFunction exists, so callers must check it
        // before building a file path.
        return null;
    }

    public void go2MarketDetail(String packagename) {
        if (SystemFunction.getInstance() != null) {
            SystemFunction.getInstance().go2MarketDetail(packagename);
        }
    }

    /**
     * 打开发件程序，发送邮件信息及图片（assets目录下的图片）。
     */
    public void sendEmailAndAssetPic(String subject, String emailBody, String picPath) {
        if (SystemFunction.getInstance() != null) {
            SystemFunction.getInstance().sendEmailAndAssetPic(subject, emailBody, picPath);
        }
    }

    /**
     * 打开发件程序，发送邮件信息及制定地址下的图片文件。
     */
    public void sendEmailAndFilePic(String subject, String emailBody, String picPath) {
        Log.e("InternalInterface", "sendEmailAndFilePic with fileName");
        if (SystemFunction.getInstance() != null) {
            SystemFunction.getInstance().sendEmailAndFilePic(subject, emailBody, picPath);
        }
    }

    public void sendEmailAndPicData(String subject, String emailBody, byte[] picData) {
        // picData must not be null, because its length is read for this log before anything else;
        // the bytes then go to the byte-array overload of sendEmailAndFilePic.
        Log.e("InternalInterface", "sendEmailAndFilePic with imgData" + picData.length);
        if (SystemFunction.getInstance() != null) {
            SystemFunction.getInstance().sendEmailAndFilePic(subject, emailBody, picData);
        }
    }

    public void sendImageToInstagram(String caption, byte[] ImageData) {
        if (SystemFunction.getInstance() != null) {
            SystemFunction.getInstance().sendImageToInstagram(caption, ImageData);
        }
    }

    public void openCameraFlash(boolean open) {
        Log.e("InternalInterface", "openCameraFlash " + open);
        // setTorchMode needs API 23 (M). Older devices go through the android.hardware.Camera path.
        if (isMarshmallowOrLater()) {
            // The camera id list below is only logged; it does not choose the id used for the
            // torch.
            CameraManager manager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
            try {
                String[] cameraList = manager.getCameraIdList();
                for (String str : cameraList)
                    Log.d("List", str);

            } catch (CameraAccessException e) {
                Log.e("error", e.getMessage());
            }

            if (isMarshmallowOrLater()) { //if build version >= 23

                try {
                    // The torch is set on the camera with id "0" whatever ids were listed; an
                    // access failure is only printed, so Unity gets no signal that the flash did
                    // not change.
                    manager.setTorchMode("0", open);
                } catch (CameraAccessException e) {
                    e.printStackTrace();
                }
            }
        } else {
            Camera.CameraInfo info = new Camera.CameraInfo();

            int cameraIndex = 0;

            Camera.getCameraInfo(cameraIndex, info);

            // Opens the first back-facing camera, unless the torch already holds it. It throws
            // RuntimeException if another client holds it.
            if (camera == null) {
                camera = Camera.open();
            }

            Camera.Parameters mParameters;
            mParameters = camera.getParameters();

            // Torch mode keeps the flash lit without taking a picture; FLASH_MODE_OFF turns it off
            // before the release below.
            mParameters.setFlashMode(open ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
            camera.setParameters(mParameters);
            // Example: open(true) then open(false) opens the camera once, lights it, then turns it
            // off and releases it. open(false) with no held camera still opens the camera, sets
            // OFF and releases it.
            if (!open) {
                camera.release();
                camera = null;
            }
        }
    }

    private boolean isMarshmallowOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    public void sendImageToFacebook(String caption, byte[] ImageData) {
        if (SystemFunction.getInstance() != null) {
            SystemFunction.getInstance().sendImageToFacebook(caption, ImageData);
        }
    }

    public void sendVideoToFacebook(String caption, String videoUrl) {
        if (SystemFunction.getInstance() != null) {
            SystemFunction.getInstance().sendVideoToFacebook(caption, videoUrl);
        }
    }

    public void sendImageToMessage(String caption, byte[] ImageData) {
        if (SystemFunction.getInstance() != null) {
            SystemFunction.getInstance().sendImageToMessage(caption, ImageData);
        }
    }

    public void sendVideoToMessage(String caption, String videoUrl) {
        if (SystemFunction.getInstance() != null) {
            SystemFunction.getInstance().sendVideoToMessage(caption, videoUrl);
        }
    }

    public void sendVideoToEmail(String caption, String videoUrl) {
        if (SystemFunction.getInstance() != null) {
            SystemFunction.getInstance().sendVideoToEmail(caption, videoUrl);
        }
    }

    public void sendImageToTwitter(String msg, byte[] ImageData) {
        if (SystemFunction.getInstance() != null) {
            SystemFunction.getInstance().sendImageToTwitter(msg, ImageData);
        }
    }

    /**
     * 检查网络提供
     */
    public boolean checkNetworkAvailable() {
        if (SystemFunction.getInstance() != null)
            return SystemFunction.getInstance().checkNetworkAvailable();

        return false;
    }

    /**
     * 判断设备是否是平板
     */
    public boolean isTablet() {
        if (SystemFunction.getInstance() != null) {
            return SystemFunction.getInstance().isTablet();
        }

        return false;
    }

    /**
     * 获取设备的density
     */
    public float densityScale() {
        // 0.0f rather than 1.0f is returned without SystemFunction, so a caller that multiplies
        // sizes by this gets zero.
        if (SystemFunction.getInstance() != null) {
            return SystemFunction.getInstance().densityScale();
        }

        return 0.0f;
    }

    /**
     * 结束本地通知。
     */
    public void endSession() {
        if (SystemFunction.getInstance() != null) {
            SystemFunction.getInstance().endSession();
        }
    }

    /**
     * 刷新指定文件所在文件夹。
     */
    public void refreshDCIM(String _file) {
        if (SystemFunction.getInstance() != null) {
            SystemFunction.getInstance().refreshDCIM(_file);
        }
    }

    public int listAssetFiles(String path) {
        if (SystemFunction.getInstance() != null) {
            return SystemFunction.getInstance().listAssetFiles(path);
        }

        // -1 marks that no SystemFunction exists, which keeps it apart from a count of zero.
        return -1;
    }

    /**
     * 显示More Game Page
     */
    public void showMoreGame() {
        if (context != null && MoreGames.getInstance(context) != null) {
            // The bounce animation is passed by its ordinal, so reordering the MoreGameAnimation
            // enum changes the animation shown; the second argument is null.
            MoreGames.getInstance(context).show(MoreGameAnimation.MGAT_BOUNCE.ordinal(), null);
        }
    }

    public void handleActivityResult(int requestCode, int resultCode,
                                     Intent data) {
        // REQ_CODE_SEND marks the share activity's result. resultCode and data are not checked,
        // so any return is reported as a success.
        if (requestCode == SystemFunction.REQ_CODE_SEND) {
            // Nothing is sent unless both the listener and the game object name were set earlier.
            if (unityMessageListener != null && gameObjectName != null) {
                // The payload is {"share_type":"0"}; String.valueOf makes the value a string, not
                // a number. If put failed, the empty object {} would still be sent.
                JSONObject json = new JSONObject();
                try {
                    json.put("share_type",
                            String.valueOf(0));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                String param = json.toString();

                // The Unity-side method must be named exactly OnShareSuccessed, spelling included,
                // for the message to arrive.
                unityMessageListener.sendMessage(gameObjectName,
                        "OnShareSuccessed", param);
            }
        }
    }

    public void setNeedRateUsDlg(final boolean bNeed){
        if (SystemFunction.getInstance() != null) {
            SystemFunction.getInstance().setNeedRateUsDlg(bNeed);
        }
    }

    /**
     * 获取SDK版本号
     */
    public static String getVersion() {
        // combines SDK type and version info
        return "InternalSDK:" + SDK_VERSION;
    }
}
