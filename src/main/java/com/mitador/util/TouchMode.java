/*
 * Lists the touch modes the editing code can switch between.
 */
package com.mitador.util;

public enum TouchMode {
		TOUCH_ZOOM, TOUCH_BRUSH, TOUCH_ERASE, TOUCH_SMARTSELECT,FG_MODE,BG_MODE,LASSO_MODE,MOVE_MODE ;
	}
