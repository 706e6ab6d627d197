/*
 * Reports a task's id, result, status, progress, timing and error details as a Jackson-mapped,
 * serializable bean. The result and throwable fields are typed Object, so Jackson writes them
 * according to whatever runtime class they hold. Setters store values as given, and nothing here
 * keeps the status consistent with the result or error fields.
 */
package com.tibco.tea.agent.internal.types;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

@JsonInclude(JsonInclude.Include.NON_NULL)
public class TaskExecutionResponse implements Serializable
{
    private static final long serialVersionUID = 67228165539872045L;

    /**
     * required = true marks the key as required in the property metadata, but the class-level
     * NON_NULL rule still drops the key from output when the field is null.
     */
    @JsonProperty(required = true)
    protected String taskId;

    @JsonProperty(required = true)
    protected Object result;

    @JsonProperty(required = true)
    protected TaskStatus taskStatus;

    /**
     * progress, startTime and stopTime are primitives, so NON_NULL never omits them; an unset one
     * is written as 0.
     */
    @JsonProperty
    protected int progress;

    @JsonProperty(required = true)
    protected String progressStatus;

    @JsonProperty
    protected long startTime;

    @JsonProperty
    protected long stopTime;

    /**
     * If this field holds a value that is not Serializable, Java serialization of the whole
     * response throws NotSerializableException.
     */
    @JsonProperty(required = true)
    protected Object throwable;

    @JsonProperty(required = true)
    protected String errorMessage;

    public String getTaskId()
    {
        return taskId;
    }

    public void setTaskId(String value)
    {
        this.taskId = value;
    }

    public Object getResult()
    {
        return result;
    }

    public void setResult(Object value)
    {
    	this.result = value;
    }

    public TaskStatus getTaskStatus()
    {
        return taskStatus;
    }

    /**
     * Sets the value of the taskStatus property.
     *
     * @param value
     *            allowed object is {@link TaskStatus }
     */
    public void setTaskStatus(TaskStatus value)
    {
        this.taskStatus = value;
    }

    public int getProgress()
    {
        return progress;
    }

    public void setProgress(int value)
    {
        this.progress = value;
    }

    public String getProgressStatus()
    {
        return progressStatus;
    }

    public void setProgressStatus(String value)
    {
        this.progressStatus = value;
    }

    public long getStartTime()
    {
        return startTime;
    }

    /**
     * Sets the value of the startTime property.
     *
     */
    public void setStartTime(long value)
    {
        this.startTime = value;
    }

    public long getStopTime()
    {
        return stopTime;
    }

    /**
     * Sets the value of the stopTime property.
     *
     */
    public void setStopTime(long value)
    {
        this.stopTime = value;
    }

    public Object getThrowable()
    {
        return throwable;
    }

    public void setThrowable(Object value)
    {
    	this.throwable = value;
    }

    public String getErrorMessage()
    {
        return errorMessage;
    }

    public void setErrorMessage(String value)
    {
        this.errorMessage = value;
    }

}
