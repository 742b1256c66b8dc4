/*
 * Checks that each card from 0 to 8 survives the Bluetooth string round trip with even cards
 * black, and that control words, numbers out of range, mixed text and the empty string all become
 * -1.
 */
package com.pridavik.blacknwhite.common;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ToolsTest
{
    @Test
    public void cardMessagesRoundTripAndOtherMessagesAreNoCard()
    {
        for(int card = 0; card <= 8; card++)
        {
            assertEquals(card, Tools.convertCardStrToInt(Tools.convertCardIntToStr(card)));
            assertEquals(card % 2 == 0 ? "black" : "white", Tools.getCardColorStr(card));
        }
        for(String msg : new String[] {"black", "white", "start", "end", "disconnect", "9", "-1", "4black", ""})
        {
            assertEquals(msg, -1, Tools.convertCardStrToInt(msg));
        }
    }
}
