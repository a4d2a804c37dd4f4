/*
 * Runs a worker thread that takes bitmap frames from a shared queue and turns each one into a
 * contrast-stretched grayscale byte image. It then passes that image to GmxDelta for a
 * displacement measurement. If the first result is not Float.MIN_VALUE, it is stored in the shared
 * map under the frame's timestamp; otherwise a copy of the image goes to the ThreadErrorImage
 * worker. The queue and the map are locked on themselves. setImgSize must run before the first
 * frame arrives, because it allocates every working buffer.
 */
package com.alritor.piletester.controller.tester;

import android.graphics.Bitmap;
import android.graphics.Rect;

import com.alritor.delta4a.GmxDelta;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;
import java.util.Queue;

public class ThreadAnalysis extends Thread{

	//##시간 디스플레이용 포맷##
	SimpleDateFormat mSDF = new SimpleDateFormat("mm:ss");

	private Queue<Bitmap> mBitmapQueue;
	private Map<Long, Float> mReboundList;

	//##검사 프레임 사이즈##
	private int mCropRectW;
	private int mCropRectH;

	private GmxDelta mGmxDelta;
	
	private ThreadErrorImage mThErrImg;
	
	public ThreadAnalysis(long st, Queue<Bitmap> queue, GmxDelta gd, ThreadErrorImage thErrImg, Map<Long, Float> list){
		mBitmapQueue = queue;
		mGmxDelta = gd;
		mThErrImg = thErrImg;
		mReboundList = list;
	}
	
	//##쓰레드 시작조건##
	@Override
	public void run() {
		super.run();
		
		// Loops until interrupted; when the queue is empty the loop comes straight back without
		// waiting.
		while(!isInterrupted()){
			try{
				Bitmap data = null;
				//##큐에 데이터가 있으면 데이터를 꺼낸다.
				synchronized(mBitmapQueue){
					// Checking and polling inside the lock keeps the emptiness test and the
					// removal together against other threads using the queue.
					if (!mBitmapQueue.isEmpty())
						data = mBitmapQueue.poll();
				}	
				
				if(data != null){
					// The timestamp is taken when analysis starts, not when the frame was
					// captured.
					long firstTime= System.currentTimeMillis();
					analysisDeflection(data, firstTime);
				}
			}
			catch(IllegalArgumentException e){
				e.printStackTrace();
			}
			catch(Exception e){
				e.printStackTrace();
			}
		}
	}

	private int[] pixels;
	private int[] luminances;
	private int[] histogram;
	private int[] cumHistogram;
	private byte[] imadjustImage;
	
	private boolean analysisDeflection(Bitmap bmp, long time){
		try{
			ArrayList<Float> result = null;

			//##데이터를 변수에 복사##
			rgbToGray(bmp, histogram, cumHistogram, pixels, luminances, imadjustImage);
			// Clears the histograms after the conversion so the next frame counts from zero; the
			// arrays from setImgSize already start at zero.
			resetStaticVariable();
			// The pixels are already in the working buffers, so the bitmap's memory can be
			// released here.
			bmp.recycle();
			
			result = mGmxDelta.fullFrameCalcDisplacement(imadjustImage, mCropRectW, mCropRectH);
			
			// Float.MIN_VALUE in the first slot is treated as a failed measurement.
			if(result.get(0) != Float.MIN_VALUE){
				synchronized(mReboundList){
					mReboundList.put(time, result.get(0));
					result.set(0,null); // 메모리 안새게 null로
				}
			}			
			else
				mThErrImg.addErrorImage(imadjustImage.clone(), time); // 버퍼는 다음 프레임에 재사용되므로 복사
		}
		catch(Exception e){
			e.printStackTrace();
		}

		return true;
	}
	
	public void rgbToGray(Bitmap bmp, int[] histogram, int[] cumHistogram, int[] pixels, int[] luminances, byte[] imadjustImage){
		
		int width = bmp.getWidth(), height = bmp.getHeight();
		int size = width * height;
		int avg;

		// 이미지로 부터 픽셀들을 추출
		bmp.getPixels(pixels, 0, width, 0, 0, width, height);
		for (int i = 0; i < size; i++){
			// RGB 값을 평균내어 0~255에 해당하는 그레이 값 만든다.
			avg = ((pixels[i] >> 16 & 0xff) + (pixels[i] >> 7 & 0x1fe) + (pixels[i] & 0xff)) / 4;
			
			// 히스토그램, 그레이 픽셀 값 셋업
			histogram[avg]++;
			luminances[i] = avg;
		}
		
		// 그레이스케일로 바꿔진 걸로 이미지를 ADJUST
		imadjustAndroid(imadjustImage, luminances, histogram, 1, width, height, cumHistogram);
	}

	public void imadjustAndroid(byte[] imadjImage, int[] luminances, 
								int[] histogram, int percentile, int width, int height, int[] cumuHistogram){
		// The running sum, from bin 0, keeps the array ascending, which binarySearch requires.
		cumuHistogram[0] = histogram[0];
		for (int i = 1; i < histogram.length; i++){
			cumuHistogram[i] = cumuHistogram[i - 1] + histogram[i];
		}
		
		// 0~1, 1~255로 픽셀값의 분포를 확장시킨다.
		int avg, lowbin, highbin, size = width * height, offset = 0;
		// With percentile 1 and a 100×100 frame, lowCount is 100 and highCount is 9900 pixels.
		int lowCount = size * percentile / 100, highCount = size * (100 - percentile) / 100;
		// When the count is not present, binarySearch returns -(insertion point)-1, so this yields
		// the first bin whose cumulative count exceeds it.
		lowbin = Math.abs(Arrays.binarySearch(cumuHistogram, lowCount)) - 1;
		highbin = Math.abs(Arrays.binarySearch(cumuHistogram, highCount)) - 1;
		// Bins lowbin..highbin are stretched over 0..255; lowbin 20 and highbin 220 give a factor
		// of 1.275.
		float factor = 255f / (highbin - lowbin);
		
		for (int row = 0; row < height; row++){
			for (int col = 0; col < width; col++){
				avg = luminances[row * width + col];
				// Continuing that example, gray 120 becomes 128, gray 10 clamps to 0 and gray 240
				// clamps to 255. Results above 127 are stored as negative bytes, so readers mask
				// them with 0xff.
				imadjImage[row * width + col + offset] = (byte) Math.min(
						(int) (0.5f + factor * Math.max(avg - lowbin, 0)), 255);
				
			}
		}
	}

	//##재분석 시나리오. ##
	public void resetStaticVariable(){
		Arrays.fill(histogram, 0);
		Arrays.fill(cumHistogram, 0);
	}
	
	/**
	 * 최초 썰프 받아서 프레임 사이즈 체크하고 프레임 사이즈에 따라 변수 할당된다.
	 */
	public void setImgSize(Rect frameChart) {
		// Absolute differences make the size independent of which corner is which.
		mCropRectW = Math.abs(frameChart.right - frameChart.left);
		mCropRectH = Math.abs(frameChart.top - frameChart.bottom);
		
		// Error images get the same dimensions as the analysed frames.
		mThErrImg.setImgSize(mCropRectW, mCropRectH);

		//##데이터를 저장하기 위한 변수를 받은 bitmap 사이즈에 따라 초기화##
		histogram = new int[256];
		cumHistogram = new int[256];

		pixels = new int[(Math.abs(frameChart.right - frameChart.left)*
						(Math.abs(frameChart.top - frameChart.bottom))) ];
		luminances = new int[(Math.abs(frameChart.right - frameChart.left)*
				(Math.abs(frameChart.top - frameChart.bottom))) ];
		imadjustImage = new byte[(Math.abs(frameChart.right - frameChart.left)*
				(Math.abs(frameChart.top - frameChart.bottom))) ];
	}

}
