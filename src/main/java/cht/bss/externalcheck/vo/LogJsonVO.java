/*
 * Jackson-mapped record of one process run. Its top-level properties bind to literal dotted JSON
 * keys such as "args.id" and "process.start", and data holds the detail items. Each LogJsonDetail
 * carries either a single BigDecimal value with a type, or a list of typed DataValue entries.
 * Setters for the @NonNull properties throw NullPointerException on null, so a JSON null under
 * such a key fails deserialization, while an absent key leaves the field null. The public fields
 * and the all-args constructor do no null checks.
 */
package cht.bss.externalcheck.vo;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import java.math.BigDecimal;
import java.util.List;

import lombok.NonNull;

public class LogJsonVO {
	@JsonProperty(value = "args.id")
	@NonNull
	public String processId;
	
	@JsonProperty(value = "args.opruser")
	public String opruser;
	
	@JsonProperty(value = "args.billym")
	public String billym;
	
	@JsonProperty(value = "args.cycle")
	public String cycle;
	
	@JsonProperty(value = "args.date")
	public String date;
	
	@JsonProperty(value = "prog.name")
	@NonNull
	public String taskId;
	
	@JsonProperty(value = "process.start")
	@NonNull
	public String processStart;
	
	@JsonProperty(value = "process.end")
	public String processEnd;
	
	@JsonProperty(value = "process.result")
	public Boolean processResult;

	public List<LogJsonDetail> data;

	/**
	 * Stores every argument as given, nulls included, and keeps the caller's list reference rather
	 * than a copy.
	 */
	public LogJsonVO(String processId, String opruser, String billym, String cycle, String date, String taskId,
			String processStart, String processEnd, Boolean processResult, List<LogJsonDetail> datas) {
		this.processId = processId;
		this.opruser = opruser;
		this.billym = billym;
		this.cycle = cycle;
		this.date = date;
		this.taskId = taskId;
		this.processStart = processStart;
		this.processEnd = processEnd;
		this.processResult = processResult;
		this.data = datas;
	}

	/**
	 * Lets Jackson instantiate the object and then fill it through the annotated setters.
	 */
	public LogJsonVO() {
	}

	public @NonNull String getProcessId() {
		return processId;
	}

	public String getOpruser() {
		return opruser;
	}

	public String getBillym() {
		return billym;
	}

	public String getCycle() {
		return cycle;
	}

	public String getDate() {
		return date;
	}

	public @NonNull String getTaskId() {
		return taskId;
	}

	public @NonNull String getProcessStart() {
		return processStart;
	}

	public String getProcessEnd() {
		return processEnd;
	}

	public Boolean getProcessResult() {
		return processResult;
	}

	public List<LogJsonDetail> getData() {
		return data;
	}

	/**
	 * The setter repeats the field's dotted name so that Jackson routes "args.id" through this
	 * null check and not straight into the field.
	 */
	@JsonProperty(value = "args.id")
	public void setProcessId(@NonNull String processId) {
		if (processId == null)
			throw new NullPointerException("processId is marked non-null but is null");
		this.processId = processId;
	}

	@JsonProperty(value = "args.opruser")
	public void setOpruser(String opruser) {
		this.opruser = opruser;
	}

	@JsonProperty(value = "args.billym")
	public void setBillym(String billym) {
		this.billym = billym;
	}

	@JsonProperty(value = "args.cycle")
	public void setCycle(String cycle) {
		this.cycle = cycle;
	}

	@JsonProperty(value = "args.date")
	public void setDate(String date) {
		this.date = date;
	}

	@JsonProperty(value = "prog.name")
	public void setTaskId(@NonNull String taskId) {
		if (taskId == null)
			throw new NullPointerException("taskId is marked non-null but is null");
		this.taskId = taskId;
	}

	@JsonProperty(value = "process.start")
	public void setProcessStart(@NonNull String processStart) {
		if (processStart == null)
			throw new NullPointerException("processStart is marked non-null but is null");
		this.processStart = processStart;
	}

	@JsonProperty(value = "process.end")
	public void setProcessEnd(String processEnd) {
		this.processEnd = processEnd;
	}

	@JsonProperty(value = "process.result")
	public void setProcessResult(Boolean processResult) {
		this.processResult = processResult;
	}

	public void setData(List<LogJsonDetail> data) {
		this.data = data;
	}
	
	/**
	 * One detail line. The type-and-value constructors fill type and value and leave values null;
	 * the list constructor fills values and leaves type and value null.
	 */
	public static class LogJsonDetail {
		private @NonNull String realName;
		private String note;
		private @NonNull String itemName;
		private @NonNull String tag;
		private @NonNull String type;

		/**
		 * Jackson parses value with CustomValueDeserializer, named on both this field and its
		 * setter, instead of its default BigDecimal handling.
		 */
		@JsonDeserialize(using = CustomValueDeserializer.class)
		private @NonNull BigDecimal value;

		private List<DataValue> values;

		/**
		 * The long is converted exactly, so 1500 becomes a BigDecimal of 1500 with scale 0.
		 */
		public LogJsonDetail(String note, String itemName, String realName, String tag, String type, long value) {
			this.realName = realName;
			this.note = note;
			this.itemName = itemName;
			this.tag = tag;
			this.type = type;
			this.value = new BigDecimal(value);
		}
		
		public LogJsonDetail(String note, String itemName, String realName, String tag, String type, BigDecimal value) {
			this.realName = realName;
			this.note = note;
			this.itemName = itemName;
			this.tag = tag;
			this.type = type;
			this.value = value;
		}
		
		public LogJsonDetail(String note, String itemName, String realName, String tag, List<LogJsonDetail.DataValue> values) {
			this.realName = realName;
			this.note = note;
			this.itemName = itemName;
			this.tag = tag;
			this.values = values;
		}

		public LogJsonDetail() {}

		@NonNull
		public String getRealName() {
			return realName;
		}

		public String getNote() {
			return note;
		}

		@NonNull
		public String getItemName() {
			return itemName;
		}
		
		@NonNull
		public String getTag() {
			return tag;
		}

		@NonNull
		public String getType() {
			return type;
		}
		
		@NonNull
		public BigDecimal getValue() {
			return value;
		}

		public List<LogJsonDetail.DataValue> getValues() {
			return values;
		}

		public void setRealName(@NonNull String realName) {
			if (realName == null)
				throw new NullPointerException("realName is marked non-null but is null");
			this.realName = realName;
		}

		public void setNote(String note) {
			this.note = note;
		}

		public void setItemName(@NonNull String itemName) {
			if (itemName == null)
				throw new NullPointerException("itemName is marked non-null but is null");
			this.itemName = itemName;
		}
		
		public void setTag(@NonNull String tag) {
			if (tag == null)
				throw new NullPointerException("tag is marked non-null but is null");
			this.tag = tag;
		}

		public void setType(@NonNull String type) {
			if (type == null)
				throw new NullPointerException("type is marked non-null but is null");
			this.type = type;
		}
		
		/**
		 * A JSON null reaching this setter throws NullPointerException and fails deserialization
		 * of the whole LogJsonVO.
		 */
		@JsonDeserialize(using = CustomValueDeserializer.class)
		public void setValue(@NonNull BigDecimal value) {
			if (value == null)
				throw new NullPointerException("value is marked non-null but is null");
			this.value = value;
		}

		public void setValues(List<LogJsonDetail.DataValue> values) {
			this.values = values;
		}
		
		/**
		 * One typed amount within a detail's values list. The int and long constructors convert
		 * exactly to BigDecimal, and no member checks for null.
		 */
		public static class DataValue {
			private BigDecimal value;
			private String type;

			public DataValue(String type, int value) {
				this.type = type;
				this.value = new BigDecimal(value);
			}

			public DataValue(String type, long value) {
				this.type = type;
				this.value = new BigDecimal(value);
			}
			
			public DataValue(String type, BigDecimal value) {
				this.type = type;
				this.value = value;
			}
			
			public DataValue() {}

			public BigDecimal getValue() {
				return value;
			}

			public String getType() {
				return type;
			}

			public void setValue(BigDecimal value) {
				this.value = value;
			}

			public void setType(String type) {
				this.type = type;
			}
		}
	}
}
