/*
 * Shows a confirm-or-input dialog from a custom layout, with an optional icon, text field and
 * second choice button. Callers fill the nested Builder, which stores every option in the
 * fragment's arguments Bundle. onCreateDialog reads the options back with matching fallbacks,
 * inflates one of two layouts and wires the buttons. onStart then clears the window background and
 * applies an optional size given in dp. Button results go to the Callback set by setCallback;
 * onDetach clears it, so after re-attachment nothing is delivered until it is set again.
 */
package com.alritor.piletester.util;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alritor.piletester.R;

public class CustomDialogFragment extends DialogFragment {
    // ---------- Callback ----------
    public interface Callback {
        /**
         * inputText is the input field's current text even when the field is hidden, and null only
         * when the layout has no such field.
         */
        void onOk(CustomDialogFragment dialog, String inputText);
        /**
         * Called only by the second-choice button; the plain cancel button, the back key and
         * outside taps never reach it.
         */
        void onCancel(CustomDialogFragment dialog);
    }

    private Callback callback;

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    // ---------- Lifecycle ----------
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        callback = null; // 누수 방지
    }

    // ---------- Bundle keys ----------
    private static final String ARG_TITLE = "arg_title";
    private static final String ARG_MESSAGE = "arg_message";
    private static final String ARG_SHOW_INPUT = "arg_show_input";
    private static final String ARG_SHOW_ICON = "arg_show_icon";
    private static final String ARG_ICON_RES = "arg_icon_res";
    private static final String ARG_INPUT_HINT = "arg_input_hint";
    private static final String ARG_INPUT_PREFILL = "arg_input_prefill";
    private static final String ARG_INPUT_TYPE = "arg_input_type";
    private static final String ARG_TWO_BUTTONS = "arg_two_buttons";
    private static final String ARG_OK_TEXT = "arg_ok_text";
    private static final String ARG_CANCEL_TEXT = "arg_cancel_text";
    private static final String ARG_CLOSE_ON_OK = "arg_close_on_ok";
    private static final String ARG_CLOSE_ON_CANCEL = "arg_close_on_cancel";
    /**
     * The size keys are written only by setSizeDp, so without that call onStart reads its -1
     * fallback and keeps the default window size.
     */
    private static final String ARG_W_DP = "ARG_W_DP";
    private static final String ARG_H_DP = "ARG_H_DP";

    @Override
    public void onStart() {
        super.onStart();
        Dialog d = getDialog();
        // onStart can run when no dialog or window exists, so both checks return quietly.
        if (d == null) return;
        if(d.getWindow() == null){
            return;
        }
        // 1) 창 배경 투명
        d.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // 2) 크기가 DP로 지정되어 있으면 픽셀로 바꿔 창 크기 지정
        Bundle args = getArguments();
        int wDp = (args != null) ? args.getInt(ARG_W_DP, -1) : -1;
        int hDp = (args != null) ? args.getInt(ARG_H_DP, -1) : -1;

        // A positive value in either dimension triggers resizing; a non-positive value falls back
        // to WRAP_CONTENT for that side.
        if (wDp > 0 || hDp > 0) {
            float density = getResources().getDisplayMetrics().density;

            // Adding 0.5 before truncating rounds to the nearest pixel: 300 dp at density 2.75
            // gives 825.5, so 825 px.
            int widthPx  = (wDp > 0) ? (int) (wDp * density + 0.5f)
                    : WindowManager.LayoutParams.WRAP_CONTENT;

            int heightPx = (hDp > 0) ? (int) (hDp * density + 0.5f)
                    : WindowManager.LayoutParams.WRAP_CONTENT;
            Log.d("DIALOG","wDp="+wDp+", hDp="+hDp);
            Log.d("DIALOG","wPx="+widthPx+", hPx="+heightPx);
            d.getWindow().setLayout(widthPx, heightPx);
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {

        // ---- inflate custom view ----
        Bundle args = getArguments();
        // Without arguments every option takes its fallback: empty title and message, no icon or
        // input, one button, and both buttons closing.
        if (args == null) args = new Bundle();

        String title = args.getString(ARG_TITLE, "");
        String message = args.getString(ARG_MESSAGE, "");
        boolean showIcon = args.getBoolean(ARG_SHOW_ICON, false);
        int iconRes = args.getInt(ARG_ICON_RES, 0);
        boolean showInput = args.getBoolean(ARG_SHOW_INPUT, false);
        String hint = args.getString(ARG_INPUT_HINT, null);
        String prefill = args.getString(ARG_INPUT_PREFILL, null);
        int inputType = args.getInt(ARG_INPUT_TYPE, InputType.TYPE_CLASS_TEXT);
        boolean twoButtons = args.getBoolean(ARG_TWO_BUTTONS, false);
        // These fallbacks match the Builder's defaults, so a dialog shows the same labels whether
        // or not it was built through the Builder.
        String okText = args.getString(ARG_OK_TEXT, "확인");
        String cancelText = args.getString(ARG_CANCEL_TEXT, "취소");
        boolean closeOnOk = args.getBoolean(ARG_CLOSE_ON_OK, true);
        boolean closeOnCancel = args.getBoolean(ARG_CLOSE_ON_CANCEL, true);

        LayoutInflater inflater = LayoutInflater.from(getActivity());
        @SuppressLint("ResourceType")
        View v = inflater.inflate(
                twoButtons ? R.layout.view_dialog_create_two : R.layout.view_dialog_create,
                null, false);
        // Title, message, OK and cancel views are used below without null checks, so both layouts
        // must define them; the icon, input and extra button are optional.
        TextView txtTitle = v.findViewById(R.id.tv_view_dialog_title);
        TextView txtMessage = v.findViewById(R.id.tv_view_dialog_message);
        ImageView imgIcon = v.findViewById(R.id.iv_view_dialog_icon);
        EditText edtInput = v.findViewById(R.id.edt_view_dialog_create);
        Button btnOk = v.findViewById(R.id.btn_view_dialog_ok);
        Button btnCancel = v.findViewById(R.id.btn_view_dialog_cancel);
        Button btnNo = v.findViewById(R.id.btn_view_dialog_no);
        // Title
        txtTitle.setText(title);

        // Message
        txtMessage.setText(message);

        if (imgIcon != null) {
            // An icon is shown only when setIcon was called with a non-zero resource; setIcon(0)
            // still hides it.
            if (showIcon && iconRes != 0) {
                imgIcon.setVisibility(View.VISIBLE);
                imgIcon.setImageResource(iconRes);
            } else {
                imgIcon.setVisibility(View.GONE);
            }
        }

        if (edtInput != null) {
            edtInput.setVisibility(showInput ? View.VISIBLE : View.GONE);
            if (showInput) {
                if (hint != null) edtInput.setHint(hint);
                if (prefill != null) edtInput.setText(prefill);
                // Input types of 0 or below are skipped, which keeps the layout's own input type.
                if (inputType > 0) edtInput.setInputType(inputType);
            }
        }

        // Buttons
        btnOk.setText(okText);

        // The extra button carries cancelText; the plain cancel button keeps its layout label.
        if (btnNo != null) {
            if (twoButtons) {
                btnNo.setVisibility(View.VISIBLE);
                btnNo.setText(cancelText);
            } else {
                btnNo.setVisibility(View.GONE);
            }
        }
        // ---- 다이얼로그 생성 ----
        AlertDialog.Builder b = new AlertDialog.Builder(getActivity());
        b.setView(v);
        AlertDialog dialog = b.create();
        // The window background is cleared here when the dialog is shown, and again in onStart.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface d) {
                Window w = dialog.getWindow();
                if (w != null) {
                    // 창 배경 투명
                    w.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                }
            }
        });
        // OK
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String input = null;
                if (edtInput != null) {
                    input = edtInput.getText().toString();
                }
                // The callback runs before dismissal, while the dialog is still showing; with
                // closeOnOk false the dialog stays up and the caller must close it.
                if (callback != null) {
                    callback.onOk(CustomDialogFragment.this, input);
                }
                if (closeOnOk) {
                    dismiss();
                }
            }
        });

        // Cancel (two buttons일 때만 사용)
        if (btnNo != null) {
            // This button always dismisses after the callback, regardless of closeOnCancel.
            btnNo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (callback != null) {
                        callback.onCancel(CustomDialogFragment.this);
                    }
                    dismiss();
                }
            });
        }
        // The plain cancel button only dismisses, and only when closeOnCancel is set; it sends
        // nothing to the callback.
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(closeOnCancel){
                    dismiss();
                }
            }
        });



        return dialog;
    }

    // ---------- Builder ----------
    public static class Builder {
        /**
         * Every setter writes into this one Bundle, which build() hands to the new fragment as its
         * arguments.
         */
        private final Bundle args = new Bundle();

        /**
         * The defaults written here mirror the fallbacks in onCreateDialog; title, message and
         * size stay unset until their setters run.
         */
        public Builder() {
            // defaults
            args.putBoolean(ARG_SHOW_ICON, false);
            args.putInt(ARG_ICON_RES, 0);
            args.putBoolean(ARG_SHOW_INPUT, false);
            args.putBoolean(ARG_TWO_BUTTONS, false);
            args.putString(ARG_OK_TEXT, "확인");
            args.putString(ARG_CANCEL_TEXT, "취소");
            args.putBoolean(ARG_CLOSE_ON_OK, true);
            args.putBoolean(ARG_CLOSE_ON_CANCEL, true);
            args.putInt(ARG_INPUT_TYPE, InputType.TYPE_CLASS_TEXT);
        }

        public Builder setTitle(String title) {
            args.putString(ARG_TITLE, title);
            return this;
        }

        public Builder setMessage(String message) {
            args.putString(ARG_MESSAGE, message);
            return this;
        }

        public Builder setIcon(int iconRes) {
            args.putBoolean(ARG_SHOW_ICON, true);
            args.putInt(ARG_ICON_RES, iconRes);
            return this;
        }

        /**
         * Only controls visibility; on OK the field's text is read either way.
         */
        public Builder showInput(boolean show) {
            args.putBoolean(ARG_SHOW_INPUT, show);
            return this;
        }

        /**
         * Applied only when the input is shown and the value is above 0.
         */
        public Builder setInputType(int inputType) {
            args.putInt(ARG_INPUT_TYPE, inputType);
            return this;
        }

        public Builder setTwoButtons(boolean twoButtons) {
            args.putBoolean(ARG_TWO_BUTTONS, twoButtons);
            return this;
        }

        public Builder setOkText(String okText) {
            args.putString(ARG_OK_TEXT, okText);
            return this;
        }

        /**
         * A value of 0 or below leaves that side at WRAP_CONTENT, so setSizeDp(300, 0) fixes only
         * the width.
         */
        public Builder setSizeDp(int wDp, int hDp) {
            args.putInt(ARG_W_DP, wDp);
            args.putInt(ARG_H_DP, hDp);
            return this;
        }
        /**
         * The returned fragment still needs setCallback before it can report the OK or
         * extra-button choice.
         */
        public CustomDialogFragment build() {
            CustomDialogFragment f = new CustomDialogFragment();
            f.setArguments(args);
            return f;
        }
    }
}
