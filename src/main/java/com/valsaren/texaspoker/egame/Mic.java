/*
 * Records one local voice clip at a time and plays back clips received for a seat, keeping all
 * state in static fields. startMIC stops any playback and records to a fixed file under the
 * Cocos2d-x writable path; stopMIC keeps the clip only if its length falls within the limits, and
 * loadMIC then hands its bytes to native code through AppActivity.nativeStopMic. Received bytes go
 * to a temp file played by one shared MediaPlayer, and AppActivity.nativePlayEnd reports the seat
 * when playback ends, is stopped or hits an I/O error.
 */
package com.valsaren.texaspoker.egame;

import android.media.MediaPlayer;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import org.cocos2dx.lib.Cocos2dxHelper;

public class Mic {
	private static final String TAG = "GamelibLua.Mic";
	
	// 录音时间限制
	private static final int MAX_TIME = 10000;
	private static final int MIN_TIME = 500;

	// 录音状态：
    private static final int RECORD_NO = 0;				// 不在录音
    private static final int RECORD_ING = 1;			// 正在录音
    private static final int RECORD_ED = 2;				// 完成录音
    
    private static RecordUtil m_RecordUtil;				// 录音工具对象
    private static int mRecord_State = RECORD_NO;				// 录音的状态
    /**
     * Holds the start timestamp while recording; stopMIC overwrites it with the elapsed
     * milliseconds.
     */
    private static long mRecord_Time = 0;				// 录音的时间
    private static double mRecord_Volume = 0.0;			// 麦克音量
    private static final int mPlayCurrentPosition = 0;
    private static boolean  mPlayState = false;

    private static final String PATH = Cocos2dxHelper.getCocos2dxWritablePath();
    private static String mRecordPath = "";				// 录音文件路径
    private static String mReceivePath = "";			// 接收到显存录音文件路径

    private static int m_nPlayingChair = -1;			// 播放麦克风的椅子号
    private static MediaPlayer m_mediaPlayer = null;	//播声音的对象
    private static File m_playingFile = null;			// 正在播放的接收文件


	public static void onInit() {
	}
	
	// 开始录音
	public static boolean startMIC() {
		boolean bOk = false;
		// A second call while already recording returns false and leaves the current recording
		// untouched.
		if (mRecord_State != RECORD_ING) {
			
			stopPlayingMic();
			
			mRecordPath = PATH + "localMIC.amr";
			
			m_RecordUtil = new RecordUtil(mRecordPath,"");
			try {
				m_RecordUtil.start();
			} catch (IOException e) {
				e.printStackTrace();
				m_RecordUtil.reset();
				return bOk;
			}
			
			mRecord_State = RECORD_ING;
			mRecord_Time = System.currentTimeMillis();
			
			bOk = true;
		}
		return bOk;
	}
	
	// 停止录音
	public static boolean stopMIC() {
		boolean bOk = false;
		if (mRecord_State == RECORD_ING) {
			// Elapsed time decides whether the clip is kept: 300 ms or 12000 ms resets the
			// recorder and returns false, while 3000 ms passes and continues.
			mRecord_Time = System.currentTimeMillis() - mRecord_Time;
			Log.v(TAG,"mRecord_Time was" + mRecord_Time );
			if(mRecord_Time <= MIN_TIME || mRecord_Time > MAX_TIME){
				mRecord_State = RECORD_NO;
				m_RecordUtil.reset();
				return bOk;

			}
			
			mRecord_State = RECORD_ED;
			
			try {
				m_RecordUtil.stop();
				mRecord_Volume = 0.0;
			} catch (IOException e) {
				e.printStackTrace();
				m_RecordUtil.reset();
				return bOk;
			}

			loadMIC();
			
			bOk = true;
			
		}
		return bOk;
	}

	public static void loadMIC() {
		// Reads the recorded file back as bytes; a null result is only logged, so native code
		// receives nothing from here.
		byte[] pBuff = m_RecordUtil.upload(mRecordPath);
		if (pBuff != null) {
	        Log.v(TAG,"upload() length = " + pBuff.length);
	        AppActivity.nativeStopMic( pBuff, pBuff.length);
		} else {
			Log.v(TAG,"upload failed");
		}
	}
	 
	public static void recieveMIC(int nChair, byte[] pBuf, int nLen) {
		mReceivePath = PATH + nChair;
		getFileFromBytes(pBuf, nChair);
		Log.v(TAG,"recieveMIC length = " + nLen + "prex = " + pBuf[0] + pBuf[1] + pBuf[2]);
	}

	/**
	 * Writes the bytes to a temp .amr file in the parent of PATH, stops any current playback, then
	 * plays the new clip. On completion the player is released, the file deleted and nativePlayEnd
	 * called, so each clip triggers exactly one end notice.
	 */
	public static void getFileFromBytes(byte[] buffer, final int nChair){
		Log.v(TAG,"Java getFileFromBytes");
		try {  
			File directory =  new File(PATH).getParentFile();
		    final File tempAmr = File.createTempFile("recieve", ".amr", directory);  
		    tempAmr.deleteOnExit();  
		    FileOutputStream fos = new FileOutputStream(tempAmr);  
		    fos.write(buffer);  
		    fos.close();  
			
			stopPlayingMic();
			
			
			m_nPlayingChair = nChair;
			m_playingFile = tempAmr;
	        FileInputStream fis = new FileInputStream(tempAmr);
	        if (m_mediaPlayer == null) {
	        	m_mediaPlayer = new MediaPlayer();
	        }
	        m_mediaPlayer.reset();
	        m_mediaPlayer.setDataSource(fis.getFD());
	        fis.close();
	        m_mediaPlayer.prepare();
	        
	        m_mediaPlayer.start();
	        mPlayState = true;
	        Log.v(TAG,"Java playMIC");
	        m_mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener(){
	        	public void onCompletion(MediaPlayer player){
					 m_mediaPlayer.release();
					 m_mediaPlayer = null;
					 mPlayState = false;
					 //播放完成后把接收到的文件删除掉
					 DeleteFile(tempAmr);
	        		 AppActivity.nativePlayEnd( nChair);
					 m_nPlayingChair = -1;
	            }
	        });
		} catch (IOException ex) {  
		    ex.printStackTrace();  
		    // Reports the end even on failure so the native side does not wait for playback that
		    // never started.
		    AppActivity.nativePlayEnd( nChair);
		}  
	}
	
	/**
	 * Acts only while a clip is actually playing; a paused or finished player is left as is. An
	 * IllegalStateException drops the player reference so the next clip creates a new one.
	 */
	public static void stopPlayingMic()
	{
		if (m_mediaPlayer != null)
		{
			try {
			    if (m_mediaPlayer.isPlaying()) {

			    		m_mediaPlayer.stop();
						m_mediaPlayer.release();
						m_mediaPlayer = null;
						mPlayState = false;
						DeleteFile(m_playingFile);
						
						if (m_nPlayingChair >= 0)
							AppActivity.nativePlayEnd( m_nPlayingChair);
			    }
			  } catch (IllegalStateException e) {
				  m_mediaPlayer = null;
			  }
		}
				
	}
	
	public static boolean getPlayState(){
		return mPlayState;
	}
	
	//delete path of file
	public static void DeleteFile(File file){    
	    if(!file.exists()) {
	    	Log.v(TAG,"file is null");
			return;

	    }
	    
        
        if(file.isFile()) {    
            file.delete();    
            return;    
        }    
            
        if(file.isDirectory()){    
            File[] childFile = file.listFiles();    
            if(childFile == null || childFile.length == 0){    
                file.delete();    
                return;    
            }    
                
            for(File f : childFile){    
                DeleteFile(f);    
            }    
            file.delete();    
            Log.v(TAG,"file was deleted");

        }    
    }    
}
