/*
 * A dialog that shows the product code from LicenseMgr and sends a typed verification code to it.
 * setLicenseMgr must be called before the view is created, because onCreateView reads the manager
 * right away. The button calls doVerification only when both the product code and the input are
 * non-blank after trimming. onResume sizes the window to the full screen width and half its
 * height.
 */
package com.alritor.piletester.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alritor.piletester.R;
import com.alritor.piletester.license.LicenseMgr;
import com.alritor.piletester.util.Utils;

public class LicenseView extends DialogFragment {

	TextView tv_product_code;
	EditText edt_vertification_code;
	Button btn_verification;
	LicenseMgr mLicenseMgr;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.view_license, container, false);
		tv_product_code = (TextView) view.findViewById(R.id.tv_view_license_product_code);
		edt_vertification_code = (EditText) view.findViewById(R.id.edt_view_license_vertification_code);
		btn_verification = (Button) view.findViewById(R.id.btn_view_license_verification);

		// mLicenseMgr must already be set here by setLicenseMgr.
		String pcode = mLicenseMgr.getProductCode();
		tv_product_code.setText(pcode);

		btn_verification.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(checkEdtBlank()) {
					mLicenseMgr.doVerification(edt_vertification_code.getText().toString());
				}
			}

		});

		return view;
	}

	@Override
	public void onResume() {
		DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
		int width = dm.widthPixels ;
		// Half the screen height, truncated. For example, 1920 pixels give 960.
		int height = (int)(dm.heightPixels * 0.5);
		getDialog().getWindow().setLayout(width, height);

		super.onResume();
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		return super.onCreateDialog(savedInstanceState);
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
	}

	private boolean checkEdtBlank() {
		String product_code = tv_product_code.getText().toString().trim();
		String version_code = edt_vertification_code.getText().toString().trim();

		// A trimmed byte length above zero just means the text is non-empty. If either field is
		// empty, a toast is shown and no verification happens.
		if( (product_code.getBytes().length > 0) && (version_code.getBytes().length > 0) ) {
			return true;
		}else {
			Toast.makeText(getContext(), Utils.getString(getContext(), R.string.toast_menu_fill_item),
					Toast.LENGTH_SHORT).show();

			return false;
		}
	}

	public void setLicenseMgr(LicenseMgr mgr) {
		mLicenseMgr = mgr;
	}
}
