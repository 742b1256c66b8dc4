package com.pridavik.blacknwhite.common;

import java.time.OffsetDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;

public class Tools
{
    /**
     * Even cards are black and odd cards are white.
     */
    public static String getCardColorStr(int card)
    {
        // In Java a negative odd card gives -1 here, so it also counts as white.
        if(card % 2 == 0)
            return "black";
        else
            return "white";
    }

    /**
     * 0 is "1player" and 1 is "2player".
     */
    public static String getPlayerStr(int player)
    {
        return (player + 1) + "player";
    }

    /**
     * The card number as it is sent over Bluetooth.
     */
    public static String convertCardIntToStr(int card)
    {
        return Integer.toString(card);
    }

    /**
     * The card number of a Bluetooth message, or -1 when the message is not a card from 0 to 8.
     */
    public static int convertCardStrToInt(String msg)
    {
        try
        {
            int card = Integer.parseInt(msg);
            // Numbers that parse but fall outside 0..8, such as "9" or "-1", still give -1.
            if(card >= 0 && card <= 8)
                return card;
        }
        catch(NumberFormatException e)
        {
        }
        return -1;
    }

    /**
     * The server's ISO-8601 time, such as "2020-05-01T12:30:00Z", as local date and time; a time
     * that can't be read is given back as it is.
     */
    public static String isoStrToLocaleStr(String iso)
    {
        try
        {
            // The offset is converted to the device's zone and the seconds are dropped; 12:30:00Z
            // shows as 21:30 on a device at +09:00.
            return OffsetDateTime.parse(iso).atZoneSameInstant(ZoneId.systemDefault())
                    .format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm"));
        }
        catch(DateTimeParseException e)
        {
            return iso;
        }
    }
}
