/*
 * Dialog listing ranking rows over a progress bar. Main shows it, turns the bar on, and passes the
 * dialog to a GET request; each row added through addItem goes to the list adapter and hides the
 * bar.
 */
package com.pridavik.blacknwhite;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.pridavik.blacknwhite.listview.ListViewRankingAdapter;

public class DialogRanking extends Dialog {

    /**
     * Static and overwritten by every new instance, so addItem passes the adapter the context of
     * the most recently constructed dialog.
     */
    public static Context mContext;
    ListView listview;
    ListViewRankingAdapter adapter;
    ProgressBar progressBar;

    public DialogRanking(Context context) {
        super(context);

        mContext = context;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(R.layout.dialog_ranking);

        adapter = new ListViewRankingAdapter();
        listview = findViewById(R.id.listview);
        listview.setAdapter(adapter);

        progressBar = findViewById(R.id.progressbar);
    }

    public void addItem(String data)
    {
        adapter.addItem(mContext, data);
        setProgresYn(false);
    }

    public void setProgresYn(boolean yn)
    {
        // INVISIBLE hides the bar but keeps its space in the layout, so the list does not shift
        // when loading ends.
        if(yn) progressBar.setVisibility(View.VISIBLE);
        else progressBar.setVisibility(View.INVISIBLE);
    }


}
