/*
 * Serializable base whose TAG holds each subclass's simple class name.
 */
package com.velvemex.grilltempsense.bean;

import java.io.Serializable;

public class BaseBean implements  Serializable {
	private static final long serialVersionUID = 1L;
	protected String TAG = getClass().getSimpleName();
}
