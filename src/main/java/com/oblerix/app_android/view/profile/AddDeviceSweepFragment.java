/*
 * Runs a barcode scanning screen that checks the decoded text as a meter number. The camera is
 * opened through CameraManager only once the preview surface exists, which creates a
 * DecodeHandler; decoded text then comes back through handleDecode. Text of 12 to 16 characters is
 * offered in a confirm dialog, whose MeterConfirmListener forwards it to the main activity's
 * handler. Other non-empty text shows a toast and schedules decode_failed. onPause quits the
 * decode handler and closes the camera driver, so each onResume starts with a new handler.
 */
package com.oblerix.app_android.view.profile;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.oblerix.app_android.MainActivity;
import com.oblerix.app_android.R;
import com.oblerix.app_android.util.AppUtils;
import com.oblerix.app_android.zxing.view.ViewfinderView;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import java.io.IOException;
import java.util.Vector;

public class AddDeviceSweepFragment extends BaseFragment implements SurfaceHolder.Callback, View.OnClickListener,
	com.oblerix.app_android.zxing.decoding.ScanCallback
{

	private View rootView;
	MainActivity mainActivity;
	/**
	 * Single shared fragment returned by getInstance, created on the first call and reused after
	 * that.
	 */
	private static AddDeviceSweepFragment instance;
	
	private RelativeLayout backLayout;
	private Button addButton;
	private ImageView torchButton; 
		
	/**
	 * Set by surfaceCreated and cleared by surfaceDestroyed; onResume opens the camera at once
	 * only when it is true, and otherwise waits for the surfaceCreated callback.
	 */
	private boolean hasSurface;
    /**
     * Created in initCamera only when null, and quit and nulled in onPause; getHandler hands it to
     * the decoding side, and the torch and scan paths check it for null before posting.
     */
    private com.oblerix.app_android.zxing.decoding.DecodeHandler decodeHandler;
    private com.oblerix.app_android.zxing.view.ViewfinderView viewfinderView;
    /**
     * Reset to false in both onResume and onPause, so the first torch tap after a resume always
     * calls enableTorch.
     */
    private boolean torchOn;

    private com.oblerix.app_android.zxing.decoding.ScanTimer scanTimer;
    /**
     * Holds the last decoded text; MeterConfirmListener reads it when the user confirms the
     * dialog.
     */
    String scanResult = "";

    /**
     * Passed to the DecodeHandler constructor in initCamera; onResume sets both this field and
     * characterSet to null.
     */
    private Vector<BarcodeFormat> decodeFormats;
    private String characterSet;
    private MediaPlayer beepPlayer;
    /**
     * Cleared in onResume when the ringer is not in normal mode, so no beep player is built and no
     * sound plays.
     */
    private boolean playBeep;
    private boolean vibrate;
    
    
    public static AddDeviceSweepFragment getInstance() {
		if(instance == null) {
			instance = new AddDeviceSweepFragment();
		}
		return instance;
	}
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	mainActivity = (MainActivity) getActivity();
    }
    
    
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// Inflated again on every onCreateView with no parent, unlike the other fragments in this
		// package, which keep and reuse their root view.
		rootView = inflater.inflate(R.layout.fragment_add_device_sweep, null);

		backLayout = (RelativeLayout) rootView.findViewById(R.id.img_back_control_mydevicesweep);
		addButton = (Button) rootView.findViewById(R.id.btn_add_mydevicesweep);
		torchButton = (ImageView) rootView.findViewById(R.id.img_torch_mydevicesweep);
		
		backLayout.setOnClickListener(this);
		addButton.setOnClickListener(this);
		torchButton.setOnClickListener(this);
		

        // 初始化 CameraManager
	    com.oblerix.app_android.zxing.camera.CameraManager.init(mainActivity);

	    viewfinderView = (com.oblerix.app_android.zxing.view.ViewfinderView) rootView.findViewById(R.id.viewfinder_view);
        // A newly inflated view has no surface yet, so the camera waits for surfaceCreated.
        hasSurface = false;
        // onActivity is called for each decode, and the timer is shut down in onDestroy.
        scanTimer = new com.oblerix.app_android.zxing.decoding.ScanTimer(mainActivity);
		return rootView;
    }
	
	
	
	@Override
	public void onResume() {
		super.onResume();
		torchOn = false;
		
		SurfaceView surfaceView = (SurfaceView) rootView.findViewById(R.id.preview_view);
        SurfaceHolder surfaceHolder = surfaceView.getHolder();
        // When the surface survived from before, the camera opens now; otherwise this fragment
        // registers for the callback and surfaceCreated opens it.
        if (hasSurface) {
            initCamera(surfaceHolder);
        } else {
            surfaceHolder.addCallback(this);
        }
        
        decodeFormats = null;
        characterSet = null;

        playBeep = true;
        AudioManager audioService = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
        if (audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
            playBeep = false;
        }
        // Called after playBeep is decided; because initBeep checks for a null player, one player
        // built earlier is kept across resumes.
        initBeep();
        vibrate = true;
	}
	
	
	@Override
	public void onClick(View v) {
		Message msg = new Message();
		switch(v.getId()) {
		case R.id.img_back_control_mydevicesweep:
			// Back tap: sends code 100000, the same code the dialog's negative button sends.
			msg.what = 100000;
			mainActivity.getMainHandler().sendMessage(msg);
			break;
			
		case R.id.btn_add_mydevicesweep:
			// Sends code 100002 with an empty meterNum, the same message a confirmed scan sends
			// with the scanned text.
			msg.what = 100002;
			Bundle data = new Bundle();
			data.putString("meterNum", "");
			msg.setData(data);
			mainActivity.getMainHandler().sendMessage(msg);
			break;
			
		case R.id.img_torch_mydevicesweep:
			if(torchOn) {
				torchOn = false;
				com.oblerix.app_android.zxing.camera.CameraManager.get().disableTorch();
			} else {
				torchOn = true;
				com.oblerix.app_android.zxing.camera.CameraManager.get().enableTorch();
			}
			
			// After toggling the torch, restart_preview is posted 1000 ms later, but only while
			// decoding is set up; with no handler, only the torch state changes.
			if (decodeHandler != null) {
				decodeHandler.sendEmptyMessageDelayed(R.id.restart_preview, 1000L);
			}
			
			break;
		}
	}

	
	@Override
	public void onPause() {
		super.onPause();
		if (decodeHandler != null) {
            // Stopping and dropping the handler makes initCamera build a new one on the next
            // resume.
            decodeHandler.quit();
            decodeHandler = null;
        }
        com.oblerix.app_android.zxing.camera.CameraManager.get().closeDriver();
        torchOn = false;
	}
	

	@Override
	public void onDestroy() {
		if (scanTimer != null) {
			scanTimer.shutdown();
		}
		super.onDestroy();
	}	
	
	


	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {

	}


	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// Guards against a second surfaceCreated opening the driver again.
		if (!hasSurface) {
            hasSurface = true;
            initCamera(holder);
        }
	}


	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		hasSurface = false;
	}
	
	
	
	/**
	 * Opens the camera driver on the given surface, then creates the decode handler only if none
	 * exists, passing this fragment as its ScanCallback.
	 */
	private void initCamera(SurfaceHolder surfaceHolder) {
        try {
            com.oblerix.app_android.zxing.camera.CameraManager.get().openDriver(surfaceHolder);
            if (decodeHandler == null) {
                decodeHandler = new com.oblerix.app_android.zxing.decoding.DecodeHandler(this, decodeFormats, characterSet);
            }
        } catch (IOException ioe) {
            
        }
    }

	
	@Override
	public ViewfinderView getViewfinder() {
		return viewfinderView;
	}

	@Override
	public Handler getHandler() {
		return decodeHandler;
	}
	
	@Override
	public void drawViewfinder() {
		viewfinderView.drawViewfinder();
	}
	
	/**
	 * Timer and feedback run for every decode before the text is checked. For example,
	 * "12345678901" (11 characters) gives a toast and decode_failed after 5000 ms, "123456789012"
	 * (12) opens the dialog, and empty text shows "Scan failed!" with nothing scheduled.
	 */
	@Override
	public void handleDecode(Result result, Bitmap barcode) {
        scanTimer.onActivity();
        playBeepAndVibrate();
        scanResult = result.getText();
        
        if (scanResult.equals("")) {
            Toast.makeText(getActivity(), "Scan failed!", Toast.LENGTH_SHORT).show();
        } else if (scanResult.length() < 12 || (scanResult.length() > 16)) {
            if (decodeHandler != null) {
                Toast.makeText(getActivity(), "此二维码不是表号!", Toast.LENGTH_SHORT).show();
                decodeHandler.sendEmptyMessageDelayed(com.oblerix.app_android.R.id.decode_failed, 5000L);
            }
        } else {
			// The dialog's buttons go to MeterConfirmListener, which reads scanResult from this
			// fragment.
			AppUtils.showDialog(getActivity(), "提示", "扫描到的表号:" + scanResult + "请确认此表号是否正确！", "是", "否", new MeterConfirmListener(this));
        }
    }
	
	 /**
	  * Builds the beep player once. The volume keys are tied to the music stream, and the raw beep
	  * resource is loaded at volume 0.1 and prepared. On an IOException the player is set back to
	  * null, so playBeepAndVibrate skips the sound.
	  */
	 private void initBeep() {
        if (playBeep && beepPlayer == null) {
            getActivity().setVolumeControlStream(AudioManager.STREAM_MUSIC);
            beepPlayer = new MediaPlayer();
            beepPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            beepPlayer.setOnCompletionListener(completionListener);
            AssetFileDescriptor file = getResources().openRawResourceFd(com.oblerix.app_android.R.raw.beep);
            try {
                beepPlayer.setDataSource(file.getFileDescriptor(), file.getStartOffset(), file.getLength());
                // The descriptor is closed as soon as setDataSource has taken it.
                file.close();
                beepPlayer.setVolume(0.1F, 0.1F);
                beepPlayer.prepare();
            } catch (IOException ioe) {
            	beepPlayer = null;
            }
        }
    }
	 
    /**
     * Rewinds the player on completion so each start() plays the beep from the beginning.
     */
    private final MediaPlayer.OnCompletionListener completionListener = new BeepCompletionListener(this);

	
	private void playBeepAndVibrate() {
        if (playBeep && beepPlayer != null) {
            beepPlayer.start();
        }

        if (vibrate) {
        	Vibrator vibrator = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
            // The vibrate flag is set true in every onResume, so each decode vibrates for 200 ms.
            vibrator.vibrate(200L);
        }
    }


	@Override
	public void openUrl(String url) {
		// Opens the URL with a view intent and FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET.
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
        startActivity(intent);
	}


	@Override
	public void onScanResult(int resultCode, Intent scanResult) {
		// Shows the "result" extra of the returned intent as a short toast.
		Toast.makeText(getActivity(), scanResult.getExtras().getString("result"), Toast.LENGTH_SHORT).show();
	}
}
