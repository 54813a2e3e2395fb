/*
 * Immutable value for an InfoCenter request, built from an InfoCenterEvent, a Level and three
 * message texts, with getters as the only way out. The constructor reads the event's three codes
 * once, so later changes to the event do not reach an existing request, and getLevel returns the
 * letter code, not the enum.
 */
package cht.bss.externalcheck.vo;

public class InfoCenterRequestVO {
    private String systemCode;
    private String subSystemCode;
    private String eventCode;
    private String level;
    private String title;
    private String msg;
    private String shortMsg;

    /**
     * Copies the three codes out of event and keeps level as its one-letter code. A null
     * event or level throws NullPointerException.
     */
    public InfoCenterRequestVO(InfoCenterEvent event, Level level, String title, String msg, String shortMsg) {
        this.systemCode = event.getSystemCode();
        this.subSystemCode = event.getSubSystemCode();
        this.eventCode = event.getEventCode();
        this.level = level.value;
        this.title = title;
        this.msg = msg;
        this.shortMsg = shortMsg;
    }

    public String getSystemCode(){
        return this.systemCode;
    }

    public String getSubSystemCode(){
        return this.subSystemCode;
    }

    public String getEventCode(){
        return this.eventCode;
    }

    public String getLevel(){
        return this.level;
    }

    public String getTitle(){
        return this.title;
    }

    public String getMsg(){
        return this.msg;
    }

    public String getShortMsg(){
        return this.shortMsg;
    }

    /**
     * Each level maps to the one-letter code the request stores: Info to "I", Error to "E".
     * toString returns that letter, so concatenating a Level yields the letter rather than the
     * constant name.
     */
    public static enum Level {
        Info("I"),
        Error("E");

        private String value;

        Level(String result){
            this.value = result;
        }

        public String toString(){
            return this.value;
        }
    }
}
