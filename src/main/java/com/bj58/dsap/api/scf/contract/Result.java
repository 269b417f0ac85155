/*
 * Carries one query answer as a string-keyed map of arbitrary values, serialized by SCF through
 * its single @SCFMember field and also Serializable for Java serialization.
 */
package com.bj58.dsap.api.scf.contract;

import com.bj58.spat.scf.serializer.component.annotation.SCFMember;
import com.bj58.spat.scf.serializer.component.annotation.SCFSerializable;

import java.io.Serializable;
import java.util.Map;

@SCFSerializable
public class Result implements Serializable{
    private static final long serialVersionUID = 1L;

    @SCFMember
    Map<String,Object> scfMap;

    public Map<String, Object> getScfMap() {
        return scfMap;
    }

    public void setScfMap(Map<String, Object> scfMap) {
        this.scfMap = scfMap;
    }
}
