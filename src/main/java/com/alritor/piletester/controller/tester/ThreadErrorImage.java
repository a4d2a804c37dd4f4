/*
 * Saves failed analysis frames to disk on its own thread. addErrorImage queues a grayscale buffer
 * and its timestamp as two consecutive entries and counts the failure. run takes the entries off
 * in pairs and writes each as an opaque grayscale PNG named error_<time>.png in the given
 * directory. setImgSize must get the frame size first, because each buffer is read as width×height
 * bytes.
 */
package com.alritor.piletester.controller.tester;

import android.graphics.Bitmap;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.LinkedList;
import java.util.Queue;

public class ThreadErrorImage extends Thread {
	
	/**
	 * Holds byte arrays and Long timestamps alternately, so every add must enqueue both under one
	 * lock.
	 */
	private Queue<Object> errImgQue;
	
	private String dir;
	private int fail_frame;
	private int mCropRectW;
	private int mCropRectH;
	
	public ThreadErrorImage(String dir){
		this.dir = dir;
		errImgQue = new LinkedList<Object>();
	}
	
	@Override
	public void run() {
		super.run();
		while(!isInterrupted()){
			byte[] buffer;
			long errImgTime;
			synchronized(errImgQue){
				//EmptyQueue의 접근횟수가 급격하게 상승한다
				if (errImgQue.isEmpty())
					continue;
				buffer = (byte[])errImgQue.poll();
				// Taken under the same lock as the buffer, so a concurrent add cannot split the
				// pair.
				errImgTime = (Long)errImgQue.poll();
			}
			
			if(buffer != null){
				FileOutputStream out = null;
				try {
					out = new FileOutputStream(dir + "/error_" + errImgTime + ".png");
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
				// If the file cannot be opened, the frame is dropped, since it has already left
				// the queue.
				if (out == null)
					continue;

				// 그레이 스케일 버퍼를 ARGB 비트맵으로 변환
				int[] pixels = new int[mCropRectW * mCropRectH];
				int pixel;
				byte temp;
				for(int i = 0; i < mCropRectW * mCropRectH ; i++){
					temp = buffer[i];
					pixel = temp & 0xff; // 같은 값을 R, G, B에 넣어 그레이 스케일로
					// Alpha is forced to opaque, so gray 0x80 becomes 0xFF808080.
					pixel = 0xff000000 | (pixel << 16) | (pixel << 8) | pixel;
					pixels[i] = pixel;
				}
				Bitmap bitmap = Bitmap.createBitmap(pixels, mCropRectW,mCropRectH, Bitmap.Config.ARGB_8888);
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
				
				try {
					bitmap.recycle();
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		
	}
	
	public void setImgSize(int w, int h){
		mCropRectW = w;
		mCropRectH = h;
	}
	
	//##분석 실패 프레임을 큐에 넣고 센다##
	public void addErrorImage(byte[] buffer, long time){
		synchronized(errImgQue){
			errImgQue.add(buffer);
			errImgQue.add(time);
			fail_frame++;
		}
	}
	
	public int getFailFrameCnt(){
		return fail_frame;
	}

}
