/*
 * Event that carries one text string, set once and read through getText.
 */
package cn.cynevik.calendar.android.account.event;

public class MessageEvent {

    private String text;

    public MessageEvent(String text){
        this.text = text;
    }

    public String getText(){
        return text;
    }
}
