/*
 * Dialog for entering a name and submitting the last game's result to the ranking. It sizes itself
 * from the screen metrics. setValue fills in the score-margin label and any saved name. The
 * register button saves the name, adds it to GameManager's result JSON, hides the register control
 * on the game screen, and asks Main to POST the data. That path casts the static GameBase.mContext
 * and Main.mContext, so both must hold live instances of those classes when the button is tapped.
 */
package com.pridavik.blacknwhite;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.pridavik.blacknwhite.common.GameManager;
import com.pridavik.blacknwhite.common.PreferenceManager;
import com.pridavik.blacknwhite.game.GameBase;

import org.json.JSONException;
import org.json.JSONObject;

public class DialogRegistRecord extends Dialog
{
    final static String TAG = "DialogRegistRecord";
    Context mContext;
    Button btn_cancel, btn_regist;
    TextView tv_record;
    EditText et_name;
    String record, name;

    public DialogRegistRecord(final Context context) {
        super(context);
        mContext = context;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_regist_record);

        //폭 정하기
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        int width = dm.widthPixels;
        int height = dm.heightPixels;

        WindowManager.LayoutParams wl = new WindowManager.LayoutParams();
        // Copying the current attributes first means that only width and height change when the
        // params are applied.
        wl.copyFrom(this.getWindow().getAttributes());
        // For example, a 1080 x 1920 px screen gives a dialog of 1080 / 1.2 = 900 px by 1920 / 2 =
        // 960 px.
        wl.width = (int) (width / 1.2);
        wl.height = height / 2;
        this.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        this.getWindow().setAttributes(wl);

        //id 초기화
        tv_record = findViewById(R.id.tv_record);
        et_name = findViewById(R.id.et_name);
        btn_cancel = findViewById(R.id.btn_cancel);
        btn_regist = findViewById(R.id.btn_regist);

        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        btn_regist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The name is saved and sent exactly as typed, including an empty string.
                name = et_name.getText().toString();

                PreferenceManager.setString(context, "name", name);
                try
                {
                    // The result object is read, given the name, and written back before it is
                    // posted, so GameManager holds the named version. If put throws, the dialog
                    // stays open and shows a toast.
                    JSONObject resultJsonObj = GameManager.getInstance().getResultData();
                    resultJsonObj.put("name", name);
                    GameManager.getInstance().setResultData(resultJsonObj);

                    ((GameBase)GameBase.mContext).setRegistRankingVisible(false);
                    ((Main)Main.mContext).requestToServerPostRankData(name, resultJsonObj, context);
                    // Dismissal happens only after the POST request has been started, so a JSON
                    // error leaves the dialog on screen for another try.
                    dismiss();
                }
                catch(JSONException e)
                {
                    e.printStackTrace();
                    Toast.makeText(context, "데이터 처리 오류(err04)", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * A null record leaves the previous label text unchanged, but the saved-name prefill below
     * still runs.
     */
    public void setValue(String _record)
    {
        if(_record != null)
        {
            record = _record;
            // The record must be an integer string, since parseInt throws on anything else. For
            // example, "3" gives "3점 차 승리" (win), "0" gives 무승부 (draw), and "-2" gives "-2점 차 패배"
            // (loss), keeping the minus sign.
            int no = Integer.parseInt(record);
            String str;
            if(no > 0) str = (no +"점 차 승리");
            else if(no == 0) str = ("무승부");
            else str = ( no +"점 차 패배");

            tv_record.setText(str);
        }

        String _name = PreferenceManager.getString(mContext, "name");
        Log.d(TAG, "_name="+_name);
        // An empty stored name counts as none saved, so the field keeps its current content.
        if(!_name.equals(""))
        {
            et_name.setText(_name);
        }
    }
}
