/*
 * Reports the outcome of a write as a success flag, a return code, a message and an optional
 * Result, all serialized by SCF. The two factories fix the flag convention: getSuccessResult
 * yields 1, 200 and an empty message, while getErrorResult yields 0 with the caller's code and
 * message. Neither factory sets result.
 */
package com.bj58.dsap.api.scf.contract;

import com.bj58.spat.scf.serializer.component.annotation.SCFMember;
import com.bj58.spat.scf.serializer.component.annotation.SCFSerializable;

import java.io.Serializable;

@SCFSerializable
public class StatusResult implements Serializable {

    private static final long serialVersionUID = 1L;
    // 是否成功  1 成功， 0 失败
    @SCFMember
    private int success;
    // 返回值编码  成功时 200
    @SCFMember
    private int returnCode;
    // 返回值描述，  默认空，  错误时记录错误信息
    @SCFMember
    private String returnMessage;
    // 返回结果
    @SCFMember
    private Result result;


    /**
     * Java defaults give success 0, returnCode 0 and a null message, so an unfilled instance reads
     * as a failure under the flag convention.
     */
    public StatusResult() {
        super();
    }

    /**
     * Leaves result null; callers attach it afterwards with setResult.
     */
    public StatusResult(int success, int returnCode, String returnMessage) {
        super();
        this.success = success;
        this.returnCode = returnCode;
        this.returnMessage = returnMessage;
    }
    
    public static StatusResult getSuccessResult(){
        return new StatusResult(1,200,"");
    }
    
    public static StatusResult getErrorResult(int code,String message){
        return new StatusResult(0,code,message);
    }

    public int getSuccess() {
        return success;
    }

    public void setSuccess(int success) {
        this.success = success;
    }

    public int getReturnCode() {
        return returnCode;
    }

    public void setReturnMessage(String returnMessage) {
        this.returnMessage = returnMessage;
    }

    public String getReturnMessage() {
        return returnMessage;
    }

    /**
     * The setter is named setResultCode while the getter is getReturnCode, so bean-style
     * introspection sees returnCode as read-only.
     */
    public void setResultCode(int returnCode) {
        this.returnCode = returnCode;
    }

    public Result getResult() {
        return result;
    }

    public void setResult(Result result) {
        this.result = result;
    }


}
