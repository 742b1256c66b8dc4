/*
 * Shows a title-less dialog with a transparent background whose single image sums up a finished
 * game: a draw, which side won in game mode 1, or otherwise whether the local player won or lost.
 * Tapping the content view or anywhere outside the dialog dismisses it.
 */
package com.pridavik.blacknwhite;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.pridavik.blacknwhite.common.GameManager;

public class CoachMark extends Dialog
{
    ImageView iv;
    LinearLayout view;

    public CoachMark(Context context, int result)
    {
        super(context);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The transparent window background leaves only the layout's own drawing visible around
        // the image.
        this.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(R.layout.coach_mark);
        setCanceledOnTouchOutside(true);

        iv = findViewById(R.id.iv);
        view = findViewById(R.id.view);

        // result: -1 = draw, otherwise the winning player's number
        if(result == -1)
        {
            iv.setImageResource(R.drawable.coach_draw);
        }
        else
        {
            // In game mode 1 only results 0 and 1 set an image, so any other non-draw value keeps
            // whatever image the layout declares.
            if(GameManager.getInstance().getGameMode() == 1)
            {
                if (result == 0)
                {
                    iv.setImageResource(R.drawable.coach_win_1p);
                } else if (result == 1)
                {
                    iv.setImageResource(R.drawable.coach_win_2p);
                }
            }
            else
            {
                // In other modes the result is compared with GameManager's local player number;
                // any result that does not match shows the lose image.
                if(result == GameManager.getInstance().getPlayerNum())
                {
                    iv.setImageResource(R.drawable.coach_win);
                }
                else if(result != GameManager.getInstance().getPlayerNum())
                {
                    iv.setImageResource(R.drawable.coach_lose);
                }
            }
        }

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }
}
