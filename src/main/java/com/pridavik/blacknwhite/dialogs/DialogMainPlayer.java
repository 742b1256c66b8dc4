/*
 * Starts an AI game. Both buttons launch GameAI with GameManager set to mode 3 and playing set to
 * false, then finish Main and dismiss the dialog. The only difference between them is the player
 * number stored: 0 for the first button and 1 for the second.
 */
package com.pridavik.blacknwhite.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.pridavik.blacknwhite.Main;
import com.pridavik.blacknwhite.R;
import com.pridavik.blacknwhite.common.GameManager;
import com.pridavik.blacknwhite.game.GameAI;

public class DialogMainPlayer extends Dialog {
	ImageView btn_1player;
	ImageView btn_2player;

    public DialogMainPlayer(final Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_main_player);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT)); 
        
        btn_1player = findViewById(R.id.btn_1player);
        btn_2player = findViewById(R.id.btn_2player);
        
        btn_1player.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, GameAI.class);   		
	    		// Stored before startActivity, so the value is already set when GameAI is
	    		// launched.
	    		GameManager.getInstance().setPlayerNum(0);
	    		GameManager.getInstance().setGameMode(3);
	    		GameManager.getInstance().setIsPlaying(false);
	    		
				// Main is finished through its static mContext, not the context passed in, unlike
				// DialogMainBluetooth, which casts its own context.
				context.startActivity(intent);
    			((Main)Main.mContext).finish();
    			dismiss();
			}
		});
        
        btn_2player.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, GameAI.class);   		
	    		GameManager.getInstance().setPlayerNum(1);
	    		GameManager.getInstance().setGameMode(3);
	    		GameManager.getInstance().setIsPlaying(false);
	    		
				context.startActivity(intent);
    			((Main)Main.mContext).finish();
    			dismiss();
			}
		});
    }
}
