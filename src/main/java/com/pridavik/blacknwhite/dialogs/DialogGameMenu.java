/*
 * Shows an untitled in-game menu whose three buttons act on the current game screen chosen by
 * GameManager's game mode: 1 targets Game1P, 2 targets Game2P and 3 targets GameAI, each reached
 * by casting that class's static mContext. Every handler dismisses the dialog after acting, even
 * when the mode is none of the three. setMenu sets which buttons are visible from the playing
 * flag, the game mode and the Bluetooth state.
 */
package com.pridavik.blacknwhite.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.pridavik.blacknwhite.Main;
import com.pridavik.blacknwhite.R;
import com.pridavik.blacknwhite.common.GameManager;
import com.pridavik.blacknwhite.game.Game1P;
import com.pridavik.blacknwhite.game.Game2P;
import com.pridavik.blacknwhite.game.GameAI;

public class DialogGameMenu extends Dialog {
    static final String TAG = "DialogGameMenu::";

    Button btn_new_game;
    Button btn_go_title;
    Button btn_giveup;

    public DialogGameMenu(final Context context) {
        super(context);

        // The title feature is requested before setContentView, as Android requires. The
        // transparent background leaves only the layout's own drawing visible.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        setContentView(R.layout.dialog_game_menu);

        btn_new_game = findViewById(R.id.btn_new_game);
        btn_go_title = findViewById(R.id.btn_go_title);
        btn_giveup = findViewById(R.id.btn_giveup);

        btn_new_game.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // Only mode 2 passes an argument to startGame, here true.
                if(GameManager.getInstance().getGameMode()==1) {
                    ((Game1P) Game1P.mContext).startGame();
                } else if(GameManager.getInstance().getGameMode()==2) {
                    ((Game2P) Game2P.mContext).startGame(true);
                } else if(GameManager.getInstance().getGameMode()==3) {
                    ((GameAI) GameAI.mContext).startGame();
                }
                dismiss();
            }
        });
        
        btn_go_title.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // Modes 1 and 3 open Main and then finish the game activity. Mode 2 calls
                // showAlert on Game2P instead.
                if(GameManager.getInstance().getGameMode()==1) {
	                Intent intent = new Intent(context, Main.class);
	                context.startActivity(intent);
                	((Game1P) Game1P.mContext).finish();
                } else if(GameManager.getInstance().getGameMode()==2) {
                    ((Game2P) Game2P.mContext).showAlert();
                } else if(GameManager.getInstance().getGameMode()==3) {
	                Intent intent = new Intent(context, Main.class);
	                context.startActivity(intent);
					((GameAI) GameAI.mContext).finish();
				}
                dismiss();
            }
        });
        
        btn_giveup.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // Giving up ends the game through the mode's result method, with true passed in
                // mode 2.
                if(GameManager.getInstance().getGameMode()==1) {
                    ((Game1P) Game1P.mContext).result();
                } else if(GameManager.getInstance().getGameMode()==2) {
                    ((Game2P) Game2P.mContext).result(true);
                } else if(GameManager.getInstance().getGameMode()==3) {
	                ((GameAI) GameAI.mContext).result();
                }
                dismiss();
            }
        });
    }
    
    // 새로운 게임 시작, 게임 포기 버튼 설정
    public void setMenu() {
        boolean isPlaying = GameManager.getInstance().getIsPlaying();
        
        // While a game is playing, give-up is shown and new-game is hidden; otherwise the reverse.
        if(!isPlaying) {
            btn_giveup.setVisibility(View.GONE);
            btn_new_game.setVisibility(View.VISIBLE);
        } else {
            btn_giveup.setVisibility(View.VISIBLE);
            btn_new_game.setVisibility(View.GONE);
        }

		Log.d(TAG, "setMenu >>> getGameMode=" + GameManager.getInstance().getGameMode() + ", getBtState="+ GameManager.getInstance().getBtState());
		// This second check sets new-game visibility again, replacing the choice above. For
		// example, in mode 1 while playing, the first block hides new-game and this one shows it,
		// so both buttons appear. In mode 2 with BtState 0, new-game stays hidden.
		if(GameManager.getInstance().getGameMode() == 2 &&
                GameManager.getInstance().getBtState() == 0) {
			btn_new_game.setVisibility(View.GONE);
		} else {
			btn_new_game.setVisibility(View.VISIBLE);
		}
    }
}
