/*
 * Hosts the app's fragments in one activity. On creation it either asks for camera, storage, wake
 * lock, location and audio permissions or, if they are already held, adds the login fragment. When
 * the permission answer comes back, it builds the same UI only if every result is granted;
 * otherwise an alert finishes the activity. login() swaps the login fragment for the menu
 * fragment, and startMain()/stopMain() hide or show the other fragments and the title bar. Back
 * presses go to a listener a fragment can register, and volume keys toggle the shared
 * Const.BUTTON_CONTROL flag and forward it to the measure fragment.
 */
package com.alritor.piletester;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.alritor.piletester.fragment.LoginView;
import com.alritor.piletester.fragment.MeasureView;
import com.alritor.piletester.fragment.MenuView;
import com.alritor.piletester.util.Const;
import com.alritor.piletester.util.Utils;

public class MainActivity extends FragmentActivity{
    /**
     * Request code sent with the permission request; onRequestPermissionsResult does not compare
     * it.
     */
    private int PERMISSION_ALL = 1;	
    private LoginView loginView;
    /**
     * When non-null, this listener takes every back press and the default back handling never
     * runs.
     */
    public onKeyBackPressedListener mOnKeyBackPressedListener;
    /**
     * Every one of these must be granted before the login UI is built.
     */
    private final String[] PERMISSIONS = {
    	    Manifest.permission.CAMERA,
    	    Manifest.permission.WRITE_EXTERNAL_STORAGE,
    	    Manifest.permission.READ_EXTERNAL_STORAGE,
    	    Manifest.permission.WAKE_LOCK,
    	    Manifest.permission.ACCESS_FINE_LOCATION,
    	    Manifest.permission.RECORD_AUDIO,
    };
    
    
    static {
        // Runs once when the class is loaded, before any instance exists; if the native library is
        // missing, class initialization fails with UnsatisfiedLinkError.
        System.loadLibrary("opencv_java");
    }
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Stored in Const before any fragment is added, so fragments created later already find it
        // set.
        Const.setActivityContext(this);
        // When permissions are missing, the UI is built later from onRequestPermissionsResult, not
        // here. A recreated activity gets its fragments back, so only the login field is found again.
        if (!Utils.hasPermissions(MainActivity.this, PERMISSIONS)) {
            //申請授權
            ActivityCompat.requestPermissions(MainActivity.this, PERMISSIONS, PERMISSION_ALL);
        }else if (savedInstanceState == null){
            createUI();
        }else{
            loginView = (LoginView) getSupportFragmentManager().findFragmentByTag(LoginView.class.getName());
        }
        
        // Sets the window brightness to follow the system setting instead of a per-window
        // override.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
        getWindow().setAttributes(lp);
        
    }
   
    @Override
    protected void onPause() {
    	// Lifecycle events are logged at error level under the tag "SEC".
    	Log.e("SEC", "onPause");
    	super.onPause();
    }
    
    @Override
    protected void onResume() {
    	Log.e("SEC", "onResume");
    	super.onResume();
    }
    
    @Override
    protected void onSaveInstanceState(Bundle outState){
    	Log.e("SEC", "onSaveInstanceState");
    	super.onSaveInstanceState(outState);
    }
    
    /**
     * Shows an alert and finishes if any permission was denied, otherwise builds the UI.
     * @param requestCode
     * @param permissions
     * @param grantResults
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults){
        // An interrupted request gives an empty grantResults, which counts as not granted.
        if (grantResults.length == 0) {
            showAlertDialog("Requested permission is not granted.", true);
            return;
        }
        // A single denied entry is enough: for example, camera granted but audio denied shows the
        // alert, and OK then finishes the activity.
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                showAlertDialog("Requested permission is not granted.", true);
                return;
            }
        }

        createUI();
    }

    /**
     * 初始化view
     */
    private void createUI(){
		// The tag is the class name, which onCreate uses to find the login fragment again after
		// recreation. Because the transaction is on the back stack, a back press with no listener
		// set removes the login fragment.
		FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        loginView = new LoginView();
        fragmentTransaction.addToBackStack(MainActivity.class.getName());
        fragmentTransaction.add(R.id.layout_main_container, loginView, LoginView.class.getName());
        fragmentTransaction.commit();    	
    }
    
    /**
     * Relies on loginView having been set by createUI or found in onCreate. The removal and the
     * addition share one back-stack entry, so a default back press undoes both and brings the
     * login back.
     */
    public void login(){
		FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.remove(loginView);
        
        fragmentTransaction.addToBackStack(MainActivity.class.getName());
        MenuView menuView = new MenuView();
        fragmentTransaction.add(R.id.layout_main_container, menuView, MenuView.class.getName());
        fragmentTransaction.commit();
    }    

    /**
     * show alert dialog
     * @param message
     * @param shouldFinish
     */
    private void showAlertDialog(String message, boolean shouldFinish) {
        // Uses the platform fragment manager, because AlertDialogFragment extends
        // android.app.DialogFragment and not the support class.
        AlertDialogFragment.newInstance(
                android.R.drawable.ic_dialog_alert, "Alert", message, shouldFinish)
                .show(getFragmentManager(), "alert_dialog");
    }

    /**
     * Dialog child class
     */
    public static class AlertDialogFragment extends DialogFragment {
        /**
         * Values go into the argument Bundle so the dialog can rebuild itself from them if it is
         * recreated.
         */
        public static AlertDialogFragment newInstance(int iconId, CharSequence title,
                                                      CharSequence message, boolean shouldFinish) {
            AlertDialogFragment fragment = new AlertDialogFragment();
            Bundle arguments = new Bundle();
            arguments.putInt("icon", iconId);
            arguments.putCharSequence("title", title);
            arguments.putCharSequence("message", message);
            arguments.putBoolean("finish_activity", shouldFinish);
            fragment.setArguments(arguments);
            return fragment;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // The OK button gets a listener only when shouldFinish is true; with false the
            // listener is null and OK just closes the dialog.
            final boolean shouldFinish = getArguments().getBoolean("finish_activity");
            return new AlertDialog.Builder(getActivity())
                    .setTitle(getArguments().getCharSequence("title"))
                    .setIcon(getArguments().getInt("icon"))
                    .setMessage(getArguments().getCharSequence("message"))
                    .setPositiveButton(android.R.string.ok, shouldFinish
                            ? new AlertDialog.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            getActivity().finish();
                        }
                    }
                            : null)
                    .setCancelable(false)
                    .create();
        }
    }
    
    public void setOnKeyBackPressedListener(onKeyBackPressedListener listener){
    	mOnKeyBackPressedListener = listener;
    }
    
    @Override
    public void onBackPressed(){
    	// A registered listener fully replaces the default behaviour, including popping the
    	// fragment back stack.
    	if(mOnKeyBackPressedListener != null){
    		mOnKeyBackPressedListener.onBack();
    	}else{
    		super.onBackPressed();
    	}
    }
    
    public onKeyBackPressedListener getOnKeyBackPressedListener(){
    	return mOnKeyBackPressedListener;
    }    
    
    public interface onKeyBackPressedListener{
		void onBack();
    }
   
    /**
     * After 100 ms, on the handler of the calling thread's looper, hides every fragment except the
     * last one in the manager's list and hides the title bar. For example, with [MenuView,
     * MeasureView] only MenuView is hidden.
     */
    public void startMain(){
    	Handler handler = new Handler();
    	handler.postDelayed(new Runnable() {
			public void run() {
				LinearLayout layout_main_title = (LinearLayout)findViewById(R.id.layout_main_title);

	            FragmentManager fragmentManager = getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();        	            
	    		
		        // The bound size()-1 leaves the last fragment visible; with a single fragment
		        // nothing is hidden.
		        for(int i=0; i<fragmentManager.getFragments().size()-1; i++) {
		        	fragmentTransaction.hide(fragmentManager.getFragments().get(i));
		        }
		        fragmentTransaction.commit();
		        layout_main_title.setVisibility(View.GONE);
			}
		}, 100);
    }
    
    /**
     * Undoes startMain after the same 100 ms delay: it shows every fragment, printing each tag,
     * and makes the title bar visible again.
     */
    public void stopMain(){
    	Handler handler = new Handler();
    	handler.postDelayed(new Runnable() {
			public void run() {
				LinearLayout layout_main_title = (LinearLayout)findViewById(R.id.layout_main_title);
		        
	            FragmentManager fragmentManager = getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();        	            
	    		
		        for(int i=0; i<fragmentManager.getFragments().size(); i++) {
		        	fragmentTransaction.show(fragmentManager.getFragments().get(i));
		            System.out.println(fragmentManager.getFragments().get(i).getTag());
		        }
		        
		        fragmentTransaction.commit();
		        layout_main_title.setVisibility(View.VISIBLE);
			}
		}, 100);
    }

    @Override
    public boolean onKeyDown(int keyCode,KeyEvent event)
    {
    	// The back key is routed here to onBackPressed, so a registered listener also sees
    	// hardware back presses.
    	if(keyCode == KeyEvent.KEYCODE_BACK)
    	{
    		onBackPressed();
    	}
    	
        // Because true is returned for every key, the platform's own handling never runs, so
        // volume keys do not change the volume.
        if( keyCode == KeyEvent.KEYCODE_VOLUME_UP ||
        	keyCode == KeyEvent.KEYCODE_VOLUME_DOWN)
        {
            FragmentManager fragmentManager = getSupportFragmentManager();

            for(int i=0; i<fragmentManager.getFragments().size(); i++) {
                // Only the fragment tagged with the MeasureView class name reacts to the volume
                // keys.
                if(fragmentManager.getFragments().get(i).getTag().equals(MeasureView.class.getName()))
                {
                    //判斷模式

                    MeasureView n = (MeasureView)fragmentManager.getFragments().get(i);
                    // Both branches call clickControlButton after flipping the flag, so each press
                    // toggles it; for example, true becomes false and then the click runs.
                    if(Const.BUTTON_CONTROL)
                    {
                        Const.BUTTON_CONTROL = false;
                        n.clickControlButton();
                    }else{
                        Const.BUTTON_CONTROL = true;
                        n.clickControlButton();
                    }
                }
            }
        }
        return  true;
    }
    
}
