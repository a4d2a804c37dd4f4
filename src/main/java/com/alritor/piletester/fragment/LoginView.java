/*
 * A login screen that appears only after a license check. On view creation, a LicenseMgr is made
 * with a listener and checkupVerification is called. Status 0 reveals the check button and runs
 * loginProcess. Status 1 opens LicenseView with the same manager and shows the message as a toast.
 * loginProcess reads the stored encrypted password. If none is stored, the first entry must be
 * confirmed in a dialog; otherwise the encrypted input is compared with the stored value. A
 * successful login stores the encrypted password and calls MainActivity.login, and Back closes the
 * app's task.
 */
package com.alritor.piletester.fragment;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alritor.piletester.MainActivity;
import com.alritor.piletester.R;
import com.alritor.piletester.license.LicenseEventListener;
import com.alritor.piletester.license.LicenseMgr;
import com.alritor.piletester.util.CustomDialogFragment;
import com.alritor.piletester.util.Utils;

public class LoginView extends BaseFragment {

	private Button ibtn_check;
	private Button ibtn_license;
	private EditText edt_pwd;
	private CustomDialogFragment cdFlag;
	private TextView tv_pwd_guide;
	private boolean is_init;
	private LicenseMgr licenseMgr;
	/**
	 * Holds the last trimmed input. The confirmation callback reads it when the dialog's OK is
	 * pressed.
	 */
	private String user_pwd = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.view_login, container, false);

		ibtn_check = (Button) view.findViewById(R.id.ibtn_view_login_check);
		ibtn_license = (Button) view.findViewById(R.id.ibtn_view_login_license);
		edt_pwd = (EditText) view.findViewById(R.id.edt_view_login_pwd);
		tv_pwd_guide = (TextView) view.findViewById(R.id.tv_view_login_pwd_guide);

		ibtn_license.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reruns the check with the same listener, so a later status 0 still unlocks the
				// login.
				licenseMgr.checkupVerification();
			}
		});

		//APP_VER
		TextView tv_app_ver = (TextView) view.findViewById(R.id.tv_view_login_app_ver);
		tv_app_ver.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				switch (v.getId()) {
					case R.id.tv_view_login_app_ver :
						Utils.showCustomToast(getActivity(), getContext(), Utils.getString(getContext(), R.string.toast_project_version));
						break;
				}
				// Returning false leaves the long click unconsumed.
				return false;
			}
		});


		try {
			// Shows the installed versionName. If the lookup fails, the label keeps its layout
			// text.
			PackageInfo pi = getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0);
			tv_app_ver.setText(pi.versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}



		// license check
		LicenseEventListener licenseListener = new LicenseEventListener() {
			@Override
			public void licenseSatusAcquired(int status, String msg) {
				switch (status) {
					// Status 0 hides and disables the license button and enables login. Statuses
					// other than 0 and 1 do nothing.
					case 0 :
						ibtn_check.setVisibility(View.VISIBLE);
						ibtn_license.setVisibility(View.INVISIBLE);
						ibtn_license.setEnabled(false);
						loginProcess();
						break;

					case 1 :
						// Status 1 shows the license dialog with this fragment's manager, so
						// verification results come back to the same listener.
						FragmentTransaction ft = getFragmentManager().beginTransaction();
						LicenseView dialog =  new LicenseView();
						dialog.setLicenseMgr(licenseMgr);
						dialog.show(ft, "dialog");

						Utils.showToastLong(getContext(), msg);

						break;
				}
			}
		};

		// The listener is defined first so that the check started on the next line can report to
		// it.
		licenseMgr = new LicenseMgr(getContext(), licenseListener);
		licenseMgr.checkupVerification();

		return view;
	}


	@Override
	public void onBack() {
		// finishAffinity finishes this activity and those below it in the same task.
		getActivity().finishAffinity();
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		((MainActivity) context).setOnKeyBackPressedListener(this);
	}


	private boolean pwdCheck(String userPwd, String correctPwd) {
		// Only encrypted forms are compared, since loginSuccess always stores the EncryptParams
		// output.
		userPwd = Utils.EncryptParams(userPwd);

		if(userPwd.equals(correctPwd)) return true;

		return false;
	}


	private void loginSuccess(String user_pwd) {
		// Overwrites the stored value on every success, which is how the first password gets
		// created.
		Utils.setPreference(Utils.getString(getContext(), R.string.pref_login_pwd), Utils.EncryptParams(user_pwd));
		((MainActivity) getActivity()).login();
	}



	private void loginProcess() {
		// An empty default means no password has been set yet, and that switches on first-time
		// setup.
		final String correct_pwd  = Utils.getPreferenceString(Utils.getString(getContext(), R.string.pref_login_pwd), "");


		// login
		if(correct_pwd.equals("")) {
			tv_pwd_guide.setVisibility(View.VISIBLE);
			tv_pwd_guide.setText(Utils.getString(getContext(), R.string.login_pwd_init));
			// is_init is never reset here, so setup mode lasts for the life of this fragment.
			is_init = true;
			edt_pwd.setText("");
		}

		ibtn_check.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				user_pwd = edt_pwd.getText().toString();
				user_pwd = user_pwd.trim();

				// Input that is empty after trimming only shows a toast, at vertical offset -130.
				if(user_pwd.getBytes().length <= 0) {
					Utils.showCustomToast(getActivity(), getContext(), Utils.getString(getContext(),R.string.toast_login_pwd_enter), Toast.LENGTH_SHORT, -130);
				} else {

					if(is_init) {
						//최초 비밀번호 생성

						CustomDialogFragment.Builder cdBuilder = new CustomDialogFragment.Builder();
						cdBuilder.setTitle(Utils.getString(getContext(), R.string.dig_login_pwd_title));
						cdBuilder.setMessage(Utils.getString(getContext(), R.string.dig_login_pwd_msg));
						cdBuilder.setIcon(R.drawable.main_button_modify_blue);
						cdBuilder.showInput(true);
						// The confirmation field takes a numeric password.
						cdBuilder.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
						cdBuilder.setOkText("확인");
						cdBuilder.setSizeDp(300, 250);
						cdFlag = cdBuilder.build();

						cdFlag.setCallback(new CustomDialogFragment.Callback() {
							@Override
							public void onOk(CustomDialogFragment dialog, String input) {

								// The edit text is read again when OK is pressed and compared with
								// the dialog input. On a match, the value captured at the button
								// click is saved.
								String pwd_1 = edt_pwd.getText().toString().trim();
								String pwd_2 = input.trim();

								if(pwd_1.equals(pwd_2)) {
									Utils.showCustomToast(getActivity(), getContext(), Utils.getString(getContext(), R.string.toast_login_pwd_set));
									loginSuccess(user_pwd);
								} else {
									Utils.showCustomToast(getActivity(), getContext(), "Passwords do not match.");
								}

							}

							public void onCancel(CustomDialogFragment dialog) {
							}

						});
						cdFlag.show(getFragmentManager(), "dlg_input");

					} else { //이미 만들어진 상태
						//비밀번호 체크
						if(pwdCheck(user_pwd, correct_pwd)) {
							loginSuccess(user_pwd);
						} else {
							Utils.showCustomToast(getActivity(), getContext(), Utils.getString(getContext(),R.string.toast_login_pwd_incorrect), Toast.LENGTH_SHORT, -130);
						}
					}

				}

			}
		});
	}

	@Override
	public void updateUI() {

	}

	@Override
	public void clearUI() {

	}
}
