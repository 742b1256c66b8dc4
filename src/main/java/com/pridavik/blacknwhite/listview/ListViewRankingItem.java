/*
 * Holds one record of text values behind plain getters and setters: a rank, a name, a registration
 * time, a player, a winner, two total scores, and nine numbered rounds that each have two scores
 * and a winner. Each accessor pair touches only its own field, so the fields are independent and
 * can be set in any order. Every field stays null until its setter runs. Nothing here converts or
 * checks values, so score-like fields stay strings and any parsing or comparison is up to the
 * caller.
 */
package com.pridavik.blacknwhite.listview;

public class ListViewRankingItem {

    /**
     * The rank is kept as a String, so comparing two ranks compares text. For example, "10" sorts
     * before "9", and numeric ordering needs parsing first.
     */
    private String rank;
    private String name;
    /**
     * The registration time is stored as whatever text the setter received, with no format check
     * or parsing.
     */
    private String regist_time;

    private String player;
    /**
     * Nothing links this value to the player field, so a winner that names neither side is
     * accepted.
     */
    private String winner;

    /**
     * The totals are stored apart from the round scores and nothing here sums the rounds. Setting
     * a round score leaves both totals unchanged, so keeping them consistent is the caller's job.
     */
    private String score_total_p1;
    private String score_total_p2;

    /**
     * Each round follows the same three-field pattern for rounds 1 to 9, with no array or index.
     * Adding a round means adding three fields and their getter and setter pairs by hand.
     */
    private String r1_score_p1;
    private String r1_score_p2;
    private String r1_winner;

    private String r2_score_p1;
    private String r2_score_p2;
    private String r2_winner;

    private String r3_score_p1;
    private String r3_score_p2;
    private String r3_winner;

    private String r4_score_p1;
    private String r4_score_p2;
    private String r4_winner;

    private String r5_score_p1;
    private String r5_score_p2;
    private String r5_winner;

    private String r6_score_p1;
    private String r6_score_p2;
    private String r6_winner;

    private String r7_score_p1;
    private String r7_score_p2;
    private String r7_winner;

    private String r8_score_p1;
    private String r8_score_p2;
    private String r8_winner;

    private String r9_score_p1;
    private String r9_score_p2;
    private String r9_winner;

    /**
     * Every getter returns the stored reference unchanged, so it gives null for any field whose
     * setter was never called.
     */
    public String getRank() {
        return rank;
    }

    /**
     * Every setter accepts any string, including null or empty, and overwrites the previous value
     * without checking.
     */
    public void setRank(String rank) {
        this.rank = rank;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getRegist_time() {
        return regist_time;
    }

    public void setRegist_time(String regist_time) {
        this.regist_time = regist_time;
    }

    public String getPlayer() {
        return player;
    }

    public void setPlayer(String player) {
        this.player = player;
    }

    public String getWinner() {
        return winner;
    }

    public void setWinner(String winner) {
        this.winner = winner;
    }

    public String getScore_total_p1() {
        return score_total_p1;
    }

    /**
     * Writing a total here does not touch any round field, so a total and its round scores can
     * disagree.
     */
    public void setScore_total_p1(String score_total_p1) {
        this.score_total_p1 = score_total_p1;
    }

    public String getScore_total_p2() {
        return score_total_p2;
    }

    public void setScore_total_p2(String score_total_p2) {
        this.score_total_p2 = score_total_p2;
    }

    /**
     * Round getters return text as stored; a round score like "7" must be parsed by the caller
     * before arithmetic.
     */
    public String getR1_score_p1() {
        return r1_score_p1;
    }

    public void setR1_score_p1(String r1_score_p1) {
        this.r1_score_p1 = r1_score_p1;
    }

    public String getR1_score_p2() {
        return r1_score_p2;
    }

    public void setR1_score_p2(String r1_score_p2) {
        this.r1_score_p2 = r1_score_p2;
    }

    public String getR1_winner() {
        return r1_winner;
    }

    public void setR1_winner(String r1_winner) {
        this.r1_winner = r1_winner;
    }

    public String getR2_score_p1() {
        return r2_score_p1;
    }

    public void setR2_score_p1(String r2_score_p1) {
        this.r2_score_p1 = r2_score_p1;
    }

    public String getR2_score_p2() {
        return r2_score_p2;
    }

    public void setR2_score_p2(String r2_score_p2) {
        this.r2_score_p2 = r2_score_p2;
    }

    public String getR2_winner() {
        return r2_winner;
    }

    public void setR2_winner(String r2_winner) {
        this.r2_winner = r2_winner;
    }

    public String getR3_score_p1() {
        return r3_score_p1;
    }

    public void setR3_score_p1(String r3_score_p1) {
        this.r3_score_p1 = r3_score_p1;
    }

    public String getR3_score_p2() {
        return r3_score_p2;
    }

    public void setR3_score_p2(String r3_score_p2) {
        this.r3_score_p2 = r3_score_p2;
    }

    public String getR3_winner() {
        return r3_winner;
    }

    public void setR3_winner(String r3_winner) {
        this.r3_winner = r3_winner;
    }

    public String getR4_score_p1() {
        return r4_score_p1;
    }

    public void setR4_score_p1(String r4_score_p1) {
        this.r4_score_p1 = r4_score_p1;
    }

    public String getR4_score_p2() {
        return r4_score_p2;
    }

    public void setR4_score_p2(String r4_score_p2) {
        this.r4_score_p2 = r4_score_p2;
    }

    public String getR4_winner() {
        return r4_winner;
    }

    public void setR4_winner(String r4_winner) {
        this.r4_winner = r4_winner;
    }

    public String getR5_score_p1() {
        return r5_score_p1;
    }

    public void setR5_score_p1(String r5_score_p1) {
        this.r5_score_p1 = r5_score_p1;
    }

    public String getR5_score_p2() {
        return r5_score_p2;
    }

    public void setR5_score_p2(String r5_score_p2) {
        this.r5_score_p2 = r5_score_p2;
    }

    public String getR5_winner() {
        return r5_winner;
    }

    public void setR5_winner(String r5_winner) {
        this.r5_winner = r5_winner;
    }

    public String getR6_score_p1() {
        return r6_score_p1;
    }

    public void setR6_score_p1(String r6_score_p1) {
        this.r6_score_p1 = r6_score_p1;
    }

    public String getR6_score_p2() {
        return r6_score_p2;
    }

    public void setR6_score_p2(String r6_score_p2) {
        this.r6_score_p2 = r6_score_p2;
    }

    public String getR6_winner() {
        return r6_winner;
    }

    public void setR6_winner(String r6_winner) {
        this.r6_winner = r6_winner;
    }

    public String getR7_score_p1() {
        return r7_score_p1;
    }

    public void setR7_score_p1(String r7_score_p1) {
        this.r7_score_p1 = r7_score_p1;
    }

    public String getR7_score_p2() {
        return r7_score_p2;
    }

    public void setR7_score_p2(String r7_score_p2) {
        this.r7_score_p2 = r7_score_p2;
    }

    public String getR7_winner() {
        return r7_winner;
    }

    public void setR7_winner(String r7_winner) {
        this.r7_winner = r7_winner;
    }

    public String getR8_score_p1() {
        return r8_score_p1;
    }

    public void setR8_score_p1(String r8_score_p1) {
        this.r8_score_p1 = r8_score_p1;
    }

    public String getR8_score_p2() {
        return r8_score_p2;
    }

    public void setR8_score_p2(String r8_score_p2) {
        this.r8_score_p2 = r8_score_p2;
    }

    public String getR8_winner() {
        return r8_winner;
    }

    public void setR8_winner(String r8_winner) {
        this.r8_winner = r8_winner;
    }

    /**
     * Round 9 is the last slot. A record with fewer rounds leaves the higher round fields null
     * unless the caller fills them, so readers should expect nulls there.
     */
    public String getR9_score_p1() {
        return r9_score_p1;
    }

    public void setR9_score_p1(String r9_score_p1) {
        this.r9_score_p1 = r9_score_p1;
    }

    public String getR9_score_p2() {
        return r9_score_p2;
    }

    public void setR9_score_p2(String r9_score_p2) {
        this.r9_score_p2 = r9_score_p2;
    }

    /**
     * As with the other round winners, this can be null when round 9 was never filled, even if
     * scores for that round were set.
     */
    public String getR9_winner() {
        return r9_winner;
    }

    public void setR9_winner(String r9_winner) {
        this.r9_winner = r9_winner;
    }
}
