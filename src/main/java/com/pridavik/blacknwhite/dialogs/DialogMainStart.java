/*
 * Offers the top-level choice of game type. The single-player button sets mode 1 and launches
 * Game1P directly. The other two buttons swap this dialog for a follow-up dialog:
 * DialogMainBluetooth for two players and DialogMainPlayer for the AI game. Both follow-up dialogs
 * are built once when this dialog is constructed.
 */
package com.pridavik.blacknwhite.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;

import com.pridavik.blacknwhite.Main;
import com.pridavik.blacknwhite.R;
import com.pridavik.blacknwhite.common.GameManager;
import com.pridavik.blacknwhite.game.Game1P;

public class DialogMainStart extends Dialog {
	ImageButton btn_1p, btn_2p, btn_ai;

    public DialogMainStart(final Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_main_start);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT)); 
        
        btn_1p = findViewById(R.id.btn_1player);
        btn_2p = findViewById(R.id.btn_2player);
        btn_ai = findViewById(R.id.btn_ai);
        
        // Built eagerly with the same context, so every click reuses these two instances rather
        // than creating new dialogs.
        final DialogMainBluetooth dialogMainBluetooth = new DialogMainBluetooth(context);
        final DialogMainPlayer dialogMainPlayer = new DialogMainPlayer(context);
        
        btn_1p.setOnClickListener(new View.OnClickListener() {
		
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, Game1P.class);
				
				// Only mode and playing are set here; the Bluetooth state and player number keep
				// whatever values GameManager already holds.
				GameManager.getInstance().setGameMode(1);
				GameManager.getInstance().setIsPlaying(false);
				
			
				context.startActivity(intent);
    			dismiss();
    			((Main)Main.mContext).finish();
			}
		});
        
        btn_2p.setOnClickListener(new View.OnClickListener() {
        	
    		@Override
    		public void onClick(View v) {
    			// The follow-up dialog is shown before this one is dismissed, so the choice passes
    			// straight from one dialog to the next.
    			dialogMainBluetooth.show();
    			dismiss();
    		}
		});
        
        btn_ai.setOnClickListener(new View.OnClickListener() {
        	
    		@Override
    		public void onClick(View v) {
    			dialogMainPlayer.show();
    			dismiss();
    		}
		});
    }
}
