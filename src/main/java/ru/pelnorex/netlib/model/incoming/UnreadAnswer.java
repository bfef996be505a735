/*
 * Response listing dialogs from "chang_list" together with last messages, and totalling their
 * unread counts.
 */
package ru.pelnorex.netlib.model.incoming;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class UnreadAnswer extends BaseAnswer{

	@SerializedName("chang_list")
	private List<Dialog> chang_list;
	
	@SerializedName("messages")
	private List<Message> lastMessages;
	
	public List<Dialog> getUnread(){
		return chang_list;
	}

	public List<Message> getLastMessages() {
		return lastMessages;
	}
	
	public int getUnreadMessagesNumber(){
		// Sums getCountUnread over the dialogs, so counts of 2, 0 and 5 give 7. A null list gives
		// 0.
		int ret = 0;
		
		if(chang_list != null){
			for(Dialog dialog : chang_list){
				ret += dialog.getCountUnread();
			}
		}
		
		return ret;
	}
}
