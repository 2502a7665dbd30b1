/*
 * Handles roster pushes. For each item whose type is remove, it deletes the contact from the local
 * database for the current user, broadcasts DB_CHAT_ACTION_CONTACT, removes the contact through
 * ExperienceUtils and deletes its single-chat session. Items of any other type are only logged.
 */
package com.synoria.chat.utils;

import android.content.Intent;

import com.synoria.chat.logic.ExperienceUtils;
import com.synoria.chat.logic.HistoryRecordLogic;
import com.synoria.db.ContactOperDb;
import com.synoria.utils.Debuglog;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.SettingUtil;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.RosterPacket;

/**
 * @Description: 监听删除联系的listener
 */
public class ContactRemoveListener implements PacketListener{


    @Override
    public void processPacket(Packet packet)
    {
        // The unchecked cast requires the listener to be registered with a filter that passes only
        // roster packets, since any other packet type throws ClassCastException.
        RosterPacket rosterPacket = (RosterPacket)packet;
        for(RosterPacket.Item item:rosterPacket.getRosterItems()){
            Debuglog.i("removecontact", "delete contact=" + item.getUser());
            if(item.getItemType().equals(RosterPacket.ItemType.remove)){
                // The numeric id is the text before "@", so "42@host" gives 42. A non-numeric
                // local part throws NumberFormatException.
                ContactOperDb.getInstance().deleteContact(Long.parseLong(item.getUser().split("@")[0]), SettingUtil.getInstance().getUserId());
                Intent intent = new Intent();
                intent.setAction(Const.DB_CHAT_ACTION_CONTACT);
                SynoriaApplication.getInstance().sendBroadcast(intent);
                ExperienceUtils.deleteContact(Long.parseLong(item.getUser().split("@")[0]));
                HistoryRecordLogic.getInstance().delSession(item.getUser(), Long.parseLong(item.getUser().split("@")[0]), false, Const.SESSION_TYPE_SINGLE_CHAT);
            }
        }
    }


}
