/* Stand-in for the OpenCV native library loaded with System.loadLibrary("opencv_java3").
 * It does nothing: the image work is done in Java by com.wildma.idcardcamera.utils.ImageUtils. */
int opencv_java3_stand_in(void) { return 0; }
