/*
 * Lets the player choose the Bluetooth role for a two-player game. Both buttons set GameManager to
 * mode 2 with playing set to false and launch Game2P. They differ only in the Bluetooth state
 * stored: 1 for the server button, 2 for the client button. Each click then finishes the Main
 * activity and dismisses the dialog.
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
import com.pridavik.blacknwhite.game.Game2P;

public class DialogMainBluetooth extends Dialog {
	ImageButton btn_server, btn_client;

    public DialogMainBluetooth(final Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_main_bluetooth);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        btn_server = findViewById(R.id.btn_server);
        btn_client = findViewById(R.id.btn_client);
        
        btn_server.setOnClickListener(new View.OnClickListener() {
        	
    		@Override
    		public void onClick(View v) {
    			Intent intent = new Intent(context, Game2P.class);
    			// GameManager is updated before the activity is launched, so the state is already
    			// in place when Game2P starts.
    			GameManager.getInstance().setBtState(1);
    			GameManager.getInstance().setGameMode(2);
    			GameManager.getInstance().setIsPlaying(false);

    			// The passed context is cast to Main, so this dialog must be built with the Main
    			// activity as its context.
    			context.startActivity(intent);
    			((Main)context).finish();
    			dismiss();
    		}
		});
        
        btn_client.setOnClickListener(new View.OnClickListener() {
        	
    		@Override
    		public void onClick(View v) {
    			Intent intent = new Intent(context, Game2P.class);
    			GameManager.getInstance().setBtState(2);
    			GameManager.getInstance().setGameMode(2);
    			GameManager.getInstance().setIsPlaying(false);
    			
    			context.startActivity(intent);
    			((Main)context).finish();
    			dismiss();
    		}
		});
    }
}
