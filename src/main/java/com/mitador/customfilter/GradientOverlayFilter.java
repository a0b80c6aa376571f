/*
 * Tints the image with a soft-light color layer made once from the app's edited bitmap. A vertical
 * gradient is screen-blended onto that bitmap, and the result is blurred and partly desaturated.
 * The processed bitmap then becomes the second input of the only filter this group adds.
 */
package com.mitador.customfilter;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;

import com.mitador.application.MitaDorApplication;

import jp.co.cyberagent.android.gpuimage.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.GPUImageGaussianBlurFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSaturationFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageScreenBlendFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSoftLightBlendFilter;

public class GradientOverlayFilter extends GPUImageFilterGroup {
	
	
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
		GPUImageScreenBlendFilter gpuAlpha = new GPUImageScreenBlendFilter();
		gpuAlpha.setBitmap(srcBmp);
		
		/*Blur of the alphaLayer*/
		GPUImageGaussianBlurFilter blur = new GPUImageGaussianBlurFilter();
		blur.setBlurSize(4f);
		
		GPUImageSaturationFilter containerFilter = new GPUImageSaturationFilter(0.7f);
		
		// Order matters: the gradient is screened on first, then blurred with size 4, and then
		// saturation drops to 0.7.
		GPUImageFilterGroup group = new GPUImageFilterGroup();
		group.addFilter(gpuAlpha);
		group.addFilter(blur);
		group.addFilter(containerFilter);
		
		/*Alpha blend creation of color layer*/
		Bitmap srcBmpTransparent = FilterProcessor.getInstance().processBitmap(group, imgToProcess);
		GPUImageSoftLightBlendFilter gpuAlphaBlend = new GPUImageSoftLightBlendFilter();
	
		/*Apply alpha layer filter*/
		gpuAlphaBlend.setBitmap(srcBmpTransparent);
		addFilter(gpuAlphaBlend);
	}
	
}
