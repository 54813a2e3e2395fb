/*
 * Declares one enum of task frequencies, where getName gives camel-case text such as "nonPer"
 * rather than the constant name.
 */
package cht.bss.externalcheck.vo;

public class TaskInfoVO {

    public static enum taskFreq {
        CYCLE("cycle"),				//定週期
        DAILY("daily"),				//每日
        NONPER("nonPer");			//非定期

        private String name;

        taskFreq(String n) {
            name = n;
        }

        public String getName() {
            return name;
        }
    }
}
