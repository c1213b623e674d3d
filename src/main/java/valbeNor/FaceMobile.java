package valbeNor;

import app.detect.DeviceRuntimeInfoIml;
import app.util.StringUtils;

import android.util.Log;

/**
 * The library is chosen once, when this class is first initialized, so DeviceRuntimeInfoIml.platformType must be
 * set before then; later changes have no effect.
 */
public class FaceMobile {

    public static final String TAG = "FaceMobile";

    static {
        try {
            Log.e(TAG, "start to load library");

            // 按平台类型加载对应的算法库：2 和 4 各对应一个库，其余平台不加载
            boolean isCambricon = DeviceRuntimeInfoIml.platformType == 2;
            if (isCambricon) {
                System.loadLibrary("dl_cambricon_jni");
            } else {
                boolean isOrlando = DeviceRuntimeInfoIml.platformType == 4;
                if (isOrlando) {
                    System.loadLibrary("dl_orlando_jni");
                } else {
                    // Nothing is loaded here, so each native method below throws
                    // UnsatisfiedLinkError when called.
                    Log.e(TAG, "plateform error! not 980 or 990!");
                }
            }
        } catch (UnsatisfiedLinkError e) {
            // A failed load is only logged, so class initialization still succeeds.
            Log.e(TAG, StringUtils.startBuilder("UnsatisfiedLinkError ").append(e.getMessage()).toString());
        }
    }

    /**
     * 函数名：DL_Algo_Init()
     * 功能描述：算法初始化
     * 参数：路径
     */
    public native int DL_Algo_Init(String path);

    /**
     * 函数名：DL_Algo_HeartRate_Test()
     * 功能描述：心率检测
     *fImageData  图片数据
     *lCurrentTime 图片帧的时间戳
     */
    public native int[] DL_Algo_HeartRate_Test(long lCurrentTime,float[] fImageData);

    /**
     * 函数名：DL_Algo_GetPlotData()
     * 功能描述：获取绘图数据
     *fVideoData 波形数据
     *fPlotData  绘图数据
     */
    public native int[] DL_Algo_GetPlotData(float[] fVideoData,float[] fPlotData);

    /**
     *功能描述：算法资源释放
     */
    public native int DL_Algo_Release();

    /**
     * 功能描述：dump算法调试数据
     */
    public native int DL_Algo_ImgDump(final long param);

}
