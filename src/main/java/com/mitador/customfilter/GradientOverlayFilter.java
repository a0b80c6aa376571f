package com.mitador.customfilter;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;

import com.mitador.application.MitaDorApplication;

import jp.co.cyberagent.android.gpuimage.h;
import jp.co.cyberagent.android.gpuimage.j;
import jp.co.cyberagent.android.gpuimage.s;
import jp.co.cyberagent.android.gpuimage.t;
import jp.co.cyberagent.android.gpuimage.w;

public class GradientOverlayFilter extends h {
	
	
	/**
	 * The edited bitmap must be set. A full-size ARGB_8888 layer takes 4 bytes per pixel, about 8
	 * MB at 2,000,000 pixels.
	 */
	public GradientOverlayFilter(){
		/*Getting reference of bitmap image*/
		Bitmap imgToProcess = MitaDorApplication.getInstance().getEditedBitmap();
		
		/*Creating a gradient filter*/
		Bitmap srcBmp = Bitmap.createBitmap(imgToProcess.getWidth(), imgToProcess.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(srcBmp);
		
		/*Creating gradient mask*/
		LinearGradient lg = new LinearGradient(0, 0, 0, imgToProcess.getHeight(),0xFF9C25E8,0xFFFFFFFF,Shader.TileMode.CLAMP);
		
		/*Creating a new paint with linear gradient */
		Paint p= new Paint();
		p.setShader(lg);
		
		/*Creating a actual bitmap to be processed*/
		canvas.drawRect(new Rect(0, 0, imgToProcess.getWidth(), imgToProcess.getHeight()), p);
		canvas.drawBitmap(srcBmp, 0,0, null);
		t gpuAlpha = new t();
		gpuAlpha.b(srcBmp);
		
		/*Blur of the alphaLayer*/
		j blur = new j();
		blur.a(4f);
		
		s containerFilter = new s(0.7f);
		
		// The group runs once, here, on the edited bitmap; only its output bitmap reaches
		// gpuAlphaBlend.
		h group = new h();
		group.a(gpuAlpha);
		group.a(blur);
		group.a(containerFilter);
		
		/*Alpha blend creation of color layer*/
		Bitmap srcBmpTransparent = FilterProcessor.getInstance().processBitmap(group, imgToProcess);
		w gpuAlphaBlend = new w();
	
		/*Apply alpha layer filter*/
		gpuAlphaBlend.b(srcBmpTransparent);
		a(gpuAlphaBlend);
	}
	
}
