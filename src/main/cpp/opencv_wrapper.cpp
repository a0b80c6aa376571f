// The native side of com.mitador.jni: the library that MitaDorActivity loads as "opencv_wrapper".
#include <jni.h>
#include <opencv2/opencv.hpp>
