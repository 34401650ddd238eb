package com.lanreren.deeper.communication;

import android.support.annotation.Keep;

/**
 * Класс для вызова нативного метода getCompressionData
 */

@Keep
public class DataCompressionNative {

	public native int[] getCompressionData();

}
