/*
 * Turns a JSON payload of game records into ranking rows. Each row shows rank, name, time, both
 * players' totals and nine rounds of card images, with a gold border on the higher score. addItem
 * clears the rows, reads the recordList array and passes each record to processingItem, which
 * copies its fields into a ListViewRankingItem as strings. getView later parses those strings back
 * to ints to choose images and borders. The view fields are shared scratch slots: getView fills
 * them for the current row, and only then may setWinnerPlayerText and setWinnerBorder write to
 * them.
 */
package com.pridavik.blacknwhite.listview;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.pridavik.blacknwhite.R;
import com.pridavik.blacknwhite.common.Tools;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListViewRankingAdapter extends BaseAdapter {
    /**
     * Rows in display order; addItem rebuilds it from scratch and getView reads it by position.
     */
    private ArrayList<ListViewRankingItem> listViewItemList = new ArrayList<ListViewRankingItem>();

    /**
     * Views of the row being bound; getView looks each one up again per row, so they carry nothing
     * from one row to the next.
     */
    TextView tv_rank, tv_name, tv_regist_time, tv_score_total_p1, tv_score_total_p2, tv_player1, tv_player2;
    ImageView iv_score_r1_p1, iv_score_r1_p2;
    ImageView iv_score_r2_p1, iv_score_r2_p2;
    ImageView iv_score_r3_p1, iv_score_r3_p2;
    ImageView iv_score_r4_p1, iv_score_r4_p2;
    ImageView iv_score_r5_p1, iv_score_r5_p2;
    ImageView iv_score_r6_p1, iv_score_r6_p2;
    ImageView iv_score_r7_p1, iv_score_r7_p2;
    ImageView iv_score_r8_p1, iv_score_r8_p2;
    ImageView iv_score_r9_p1, iv_score_r9_p2;
    /**
     * Highlight behind the player label; setWinnerPlayerText gives exactly one of the two the
     * border_player background.
     */
    ImageView iv_border_player1, iv_border_player2;

    @Override
    public int getCount() {
        return listViewItemList.size();
    }

    /**
     * Binds one row: finds its views, writes the text, then sets each round's cards and borders,
     * and finally the border on the totals.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final Context context = parent.getContext();

        // A new row is inflated only when the list has none to recycle; a recycled row keeps its
        // old images until every field below is rewritten.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Passing false leaves attaching the row to the ListView.
            convertView = inflater.inflate(R.layout.listview_ranking_item, parent, false);
        }

        //  Ranking
        tv_rank = convertView.findViewById(R.id.tv_rank);
        tv_name = convertView.findViewById(R.id.tv_name);
        tv_regist_time = convertView.findViewById(R.id.tv_regist_time);
        tv_score_total_p1 = convertView.findViewById(R.id.tv_score_total_p1);
        tv_score_total_p2 = convertView.findViewById(R.id.tv_score_total_p2);

        tv_player1 = convertView.findViewById(R.id.tv_player1);
        tv_player2 = convertView.findViewById(R.id.tv_player2);

        iv_score_r1_p1 = convertView.findViewById(R.id.iv_score_r1_p1);
        iv_score_r1_p2 = convertView.findViewById(R.id.iv_score_r1_p2);
        iv_score_r2_p1 = convertView.findViewById(R.id.iv_score_r2_p1);
        iv_score_r2_p2 = convertView.findViewById(R.id.iv_score_r2_p2);
        iv_score_r3_p1 = convertView.findViewById(R.id.iv_score_r3_p1);
        iv_score_r3_p2 = convertView.findViewById(R.id.iv_score_r3_p2);
        iv_score_r4_p1 = convertView.findViewById(R.id.iv_score_r4_p1);
        iv_score_r4_p2 = convertView.findViewById(R.id.iv_score_r4_p2);
        iv_score_r5_p1 = convertView.findViewById(R.id.iv_score_r5_p1);
        iv_score_r5_p2 = convertView.findViewById(R.id.iv_score_r5_p2);
        iv_score_r6_p1 = convertView.findViewById(R.id.iv_score_r6_p1);
        iv_score_r6_p2 = convertView.findViewById(R.id.iv_score_r6_p2);
        iv_score_r7_p1 = convertView.findViewById(R.id.iv_score_r7_p1);
        iv_score_r7_p2 = convertView.findViewById(R.id.iv_score_r7_p2);
        iv_score_r8_p1 = convertView.findViewById(R.id.iv_score_r8_p1);
        iv_score_r8_p2 = convertView.findViewById(R.id.iv_score_r8_p2);
        iv_score_r9_p1 = convertView.findViewById(R.id.iv_score_r9_p1);
        iv_score_r9_p2 = convertView.findViewById(R.id.iv_score_r9_p2);

        iv_border_player1 = convertView.findViewById(R.id.iv_border_player1);
        iv_border_player2 = convertView.findViewById(R.id.iv_border_player2);




        // position comes from the ListView and stays below getCount.
        ListViewRankingItem listViewItem = listViewItemList.get(position);

        /* Ranking */
        tv_rank.setText(listViewItem.getRank());
        tv_name.setText(listViewItem.getName());
        tv_regist_time.setText(listViewItem.getRegist_time());
        tv_score_total_p1.setText(listViewItem.getScore_total_p1());
        tv_score_total_p2.setText(listViewItem.getScore_total_p2());

        // Integer.parseInt throws NumberFormatException on a non-numeric player string; 0 selects
        // the 1P-versus-CPU labels and any other number the CPU-versus-2P labels.
        setWinnerPlayerText(Integer.parseInt(listViewItem.getPlayer()));

        // Each round sets both card images and then the borders; round 1 with scores 5 and 3 shows
        // n5 and n3, with gold around player 1's card.
        setCardImage(Integer.parseInt(listViewItem.getR1_score_p1()), iv_score_r1_p1);
        setCardImage(Integer.parseInt(listViewItem.getR1_score_p2()), iv_score_r1_p2);
        setWinnerBorder(Integer.parseInt(listViewItem.getR1_score_p1()), Integer.parseInt(listViewItem.getR1_score_p2()), iv_score_r1_p1, iv_score_r1_p2);

        setCardImage(Integer.parseInt(listViewItem.getR2_score_p1()), iv_score_r2_p1);
        setCardImage(Integer.parseInt(listViewItem.getR2_score_p2()), iv_score_r2_p2);
        setWinnerBorder(Integer.parseInt(listViewItem.getR2_score_p1()), Integer.parseInt(listViewItem.getR2_score_p2()), iv_score_r2_p1, iv_score_r2_p2);

        setCardImage(Integer.parseInt(listViewItem.getR3_score_p1()), iv_score_r3_p1);
        setCardImage(Integer.parseInt(listViewItem.getR3_score_p2()), iv_score_r3_p2);
        setWinnerBorder(Integer.parseInt(listViewItem.getR3_score_p1()), Integer.parseInt(listViewItem.getR3_score_p2()), iv_score_r3_p1, iv_score_r3_p2);

        setCardImage(Integer.parseInt(listViewItem.getR4_score_p1()), iv_score_r4_p1);
        setCardImage(Integer.parseInt(listViewItem.getR4_score_p2()), iv_score_r4_p2);
        setWinnerBorder(Integer.parseInt(listViewItem.getR4_score_p1()), Integer.parseInt(listViewItem.getR4_score_p2()), iv_score_r4_p1, iv_score_r4_p2);

        setCardImage(Integer.parseInt(listViewItem.getR5_score_p1()), iv_score_r5_p1);
        setCardImage(Integer.parseInt(listViewItem.getR5_score_p2()), iv_score_r5_p2);
        setWinnerBorder(Integer.parseInt(listViewItem.getR5_score_p1()), Integer.parseInt(listViewItem.getR5_score_p2()), iv_score_r5_p1, iv_score_r5_p2);

        setCardImage(Integer.parseInt(listViewItem.getR6_score_p1()), iv_score_r6_p1);
        setCardImage(Integer.parseInt(listViewItem.getR6_score_p2()), iv_score_r6_p2);
        setWinnerBorder(Integer.parseInt(listViewItem.getR6_score_p1()), Integer.parseInt(listViewItem.getR6_score_p2()), iv_score_r6_p1, iv_score_r6_p2);

        setCardImage(Integer.parseInt(listViewItem.getR7_score_p1()), iv_score_r7_p1);
        setCardImage(Integer.parseInt(listViewItem.getR7_score_p2()), iv_score_r7_p2);
        setWinnerBorder(Integer.parseInt(listViewItem.getR7_score_p1()), Integer.parseInt(listViewItem.getR7_score_p2()), iv_score_r7_p1, iv_score_r7_p2);

        setCardImage(Integer.parseInt(listViewItem.getR8_score_p1()), iv_score_r8_p1);
        setCardImage(Integer.parseInt(listViewItem.getR8_score_p2()), iv_score_r8_p2);
        setWinnerBorder(Integer.parseInt(listViewItem.getR8_score_p1()), Integer.parseInt(listViewItem.getR8_score_p2()), iv_score_r8_p1, iv_score_r8_p2);

        setCardImage(Integer.parseInt(listViewItem.getR9_score_p1()), iv_score_r9_p1);
        setCardImage(Integer.parseInt(listViewItem.getR9_score_p2()), iv_score_r9_p2);
        setWinnerBorder(Integer.parseInt(listViewItem.getR9_score_p1()), Integer.parseInt(listViewItem.getR9_score_p2()), iv_score_r9_p1, iv_score_r9_p2);

        // The totals follow the same rule on the text views: the higher total gets gold, and a tie
        // leaves both plain.
        setWinnerBorder(Integer.parseInt(listViewItem.getScore_total_p1()), Integer.parseInt(listViewItem.getScore_total_p2()), tv_score_total_p1, tv_score_total_p2);


        return convertView;
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so a given id can point to another record after addItem
        // reloads.
        return position;
    }

    @Override
    public Object getItem(int position) {
        return listViewItemList.get(position);
    }

    /**
     * Replaces all rows with those parsed from data, a JSON object whose recordList array holds
     * one object per game, then refreshes the list.
     */
    public void addItem(Context context, String data) {
        // Clearing first means a payload that fails to parse leaves the list empty rather than
        // showing the old rows.
        clearItem();

        try {
            JSONObject jsonObject = new JSONObject(data);
            // get throws JSONException when recordList is absent, which jumps to the catch below.
            JSONArray jsonArray = (JSONArray) jsonObject.get("recordList");

            Log.d("addItem", "recordList = " + jsonArray);

            int size = jsonArray.length();
            for (int i = 0; i < size; i++) {
                JSONObject record = (JSONObject) jsonArray.get(i);

                // The rank comes from i, not from the list size, so if record 1 of 0, 1 and 2 is
                // skipped, the rows show ranks 1 and 3.
                ListViewRankingItem listViewItem = processingItem(context, record, i);
                // skip records that failed to parse
                if (listViewItem != null) {
                    listViewItemList.add(listViewItem);
                }
            }

        } catch (JSONException e) {
            // Reached for example when data is not valid JSON or has no recordList; rows already
            // added stay.
            e.printStackTrace();
            Toast.makeText(context, "데이터 처리 오류(err04)", Toast.LENGTH_SHORT).show();
        }

        // Runs on both paths, so the list redraws with whatever rows remain, possibly none.
        notifyDataSetChanged();
    }

    /**
     * Maps card values 0 through 8 to drawables n0 to n8; any other value, such as -1 or 9, shows
     * a transparent image.
     */
    private void setCardImage(int cardNumber, ImageView imageView) {
        if(cardNumber == 0)      imageView.setImageResource(R.drawable.n0);
        else if(cardNumber == 1) imageView.setImageResource(R.drawable.n1);
        else if(cardNumber == 2) imageView.setImageResource(R.drawable.n2);
        else if(cardNumber == 3) imageView.setImageResource(R.drawable.n3);
        else if(cardNumber == 4) imageView.setImageResource(R.drawable.n4);
        else if(cardNumber == 5) imageView.setImageResource(R.drawable.n5);
        else if(cardNumber == 6) imageView.setImageResource(R.drawable.n6);
        else if(cardNumber == 7) imageView.setImageResource(R.drawable.n7);
        else if(cardNumber == 8) imageView.setImageResource(R.drawable.n8);
        else                     imageView.setImageResource(android.R.color.transparent);
    }

    /**
     * For player 0, slot 1 reads 1P in red with the border and slot 2 reads CPU in grey. Otherwise
     * slot 1 reads CPU in grey and slot 2 reads 2P in blue with the border.
     */
    private void setWinnerPlayerText(int player) {
        if(player == 0) {
            tv_player1.setText("1P");
            tv_player1.setTextColor(Color.parseColor("#FF0000"));

            tv_player2.setText("CPU");
            tv_player2.setTextColor(Color.parseColor("#7C7C7C"));

            iv_border_player1.setBackgroundResource(R.drawable.border_player);
            iv_border_player2.setBackgroundResource(android.R.color.transparent);
        }
        else {
            tv_player1.setText("CPU");
            tv_player1.setTextColor(Color.parseColor("#7C7C7C"));

            tv_player2.setText("2P");
            tv_player2.setTextColor(Color.parseColor("#0000FF"));

            iv_border_player1.setBackgroundResource(android.R.color.transparent);
            iv_border_player2.setBackgroundResource(R.drawable.border_player);
        }
    }

    /**
     * The view with the strictly higher score gets border_image_gold and the other gets
     * border_image; equal scores, such as 4 and 4, give both border_image. Taking View lets the
     * same helper serve image views and text views.
     */
    private void setWinnerBorder(int score1, int score2, View view1, View view2) {
        if(score1 > score2) {
            view1.setBackgroundResource(R.drawable.border_image_gold);
            view2.setBackgroundResource(R.drawable.border_image);
        }
        else if(score1 < score2) {
            view1.setBackgroundResource(R.drawable.border_image);
            view2.setBackgroundResource(R.drawable.border_image_gold);
        }
        else {
            view1.setBackgroundResource(R.drawable.border_image);
            view2.setBackgroundResource(R.drawable.border_image);
        }
    }

    /**
     * Builds one row from a record and keeps every value as a string through toString, so a
     * numeric score_1p of 12 is stored as "12". Any missing key throws JSONException, which shows
     * a toast and returns null for addItem to skip.
     */
    private ListViewRankingItem processingItem(Context context, JSONObject record, int i) {
        try {
            // Ranks are 1-based: the record at i = 0 becomes "1".
            String _rank = Integer.toString(i+1);
            String _name = record.get("name").toString();
            String _regist_time = Tools.isoStrToLocaleStr(record.get("regist_time").toString());
            String _player = record.get("player").toString();

            String _score_total_p1 =  record.get("score_1p").toString();
            String _score_total_p2 =  record.get("score_2p").toString();

            String _winner = record.get("winner").toString();

            JSONObject jsonObject, jsonObject1;
            // Parsing data from its toString form accepts it either as a nested object or as a
            // string that holds JSON.
            jsonObject = new JSONObject(record.get("data").toString());


            /* Score */
            jsonObject1 = (JSONObject) jsonObject.get("round1");
            // Each of round1 to round9 must exist with player1, player2 and winner; one missing
            // key drops the whole record through the catch.
            String r1_score_p1 = jsonObject1.get("player1").toString();
            String r1_score_p2 = jsonObject1.get("player2").toString();
            String r1_winner = jsonObject1.get("winner").toString();

            jsonObject1 = (JSONObject) jsonObject.get("round2");
            String r2_score_p1 = jsonObject1.get("player1").toString();
            String r2_score_p2 = jsonObject1.get("player2").toString();
            String r2_winner = jsonObject1.get("winner").toString();

            jsonObject1 = (JSONObject) jsonObject.get("round3");
            String r3_score_p1 = jsonObject1.get("player1").toString();
            String r3_score_p2 = jsonObject1.get("player2").toString();
            String r3_winner = jsonObject1.get("winner").toString();

            jsonObject1 = (JSONObject) jsonObject.get("round4");
            String r4_score_p1 = jsonObject1.get("player1").toString();
            String r4_score_p2 = jsonObject1.get("player2").toString();
            String r4_winner = jsonObject1.get("winner").toString();

            jsonObject1 = (JSONObject) jsonObject.get("round5");
            String r5_score_p1 = jsonObject1.get("player1").toString();
            String r5_score_p2 = jsonObject1.get("player2").toString();
            String r5_winner = jsonObject1.get("winner").toString();

            jsonObject1 = (JSONObject) jsonObject.get("round6");
            String r6_score_p1 = jsonObject1.get("player1").toString();
            String r6_score_p2 = jsonObject1.get("player2").toString();
            String r6_winner = jsonObject1.get("winner").toString();

            jsonObject1 = (JSONObject) jsonObject.get("round7");
            String r7_score_p1 = jsonObject1.get("player1").toString();
            String r7_score_p2 = jsonObject1.get("player2").toString();
            String r7_winner = jsonObject1.get("winner").toString();

            jsonObject1 = (JSONObject) jsonObject.get("round8");
            String r8_score_p1 = jsonObject1.get("player1").toString();
            String r8_score_p2 = jsonObject1.get("player2").toString();
            String r8_winner = jsonObject1.get("winner").toString();

            jsonObject1 = (JSONObject) jsonObject.get("round9");
            String r9_score_p1 = jsonObject1.get("player1").toString();
            String r9_score_p2 = jsonObject1.get("player2").toString();
            String r9_winner = jsonObject1.get("winner").toString();

            /* Ranking */
            ListViewRankingItem listViewItem = new ListViewRankingItem();
            listViewItem.setRank(_rank);
            listViewItem.setName(_name);
            listViewItem.setRegist_time(_regist_time);
            listViewItem.setPlayer(_player);
            listViewItem.setWinner(_winner);
            listViewItem.setScore_total_p1(_score_total_p1);
            listViewItem.setScore_total_p2(_score_total_p2);

            // The nine rounds are stored in the order getView reads them back.
            listViewItem.setR1_score_p1(r1_score_p1); listViewItem.setR1_score_p2(r1_score_p2); listViewItem.setR1_winner(r1_winner);
            listViewItem.setR2_score_p1(r2_score_p1); listViewItem.setR2_score_p2(r2_score_p2); listViewItem.setR2_winner(r2_winner);
            listViewItem.setR3_score_p1(r3_score_p1); listViewItem.setR3_score_p2(r3_score_p2); listViewItem.setR3_winner(r3_winner);
            listViewItem.setR4_score_p1(r4_score_p1); listViewItem.setR4_score_p2(r4_score_p2); listViewItem.setR4_winner(r4_winner);
            listViewItem.setR5_score_p1(r5_score_p1); listViewItem.setR5_score_p2(r5_score_p2); listViewItem.setR5_winner(r5_winner);
            listViewItem.setR6_score_p1(r6_score_p1); listViewItem.setR6_score_p2(r6_score_p2); listViewItem.setR6_winner(r6_winner);
            listViewItem.setR7_score_p1(r7_score_p1); listViewItem.setR7_score_p2(r7_score_p2); listViewItem.setR7_winner(r7_winner);
            listViewItem.setR8_score_p1(r8_score_p1); listViewItem.setR8_score_p2(r8_score_p2); listViewItem.setR8_winner(r8_winner);
            listViewItem.setR9_score_p1(r9_score_p1); listViewItem.setR9_score_p2(r9_score_p2); listViewItem.setR9_winner(r9_winner);


            return listViewItem;

        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(context, "데이터 처리 오류(err04)", Toast.LENGTH_SHORT).show();
        }

        // Reached only after the catch, signalling to addItem that this record yielded no row.
        return null;
    }

    /**
     * Empties the rows without notifying the ListView; addItem notifies after refilling, while a
     * direct caller leaves the view stale until notifyDataSetChanged runs.
     */
    public void clearItem() {
        listViewItemList.clear();
    }

}
