/*
 * Wraps a string-to-string map in an SCF-serializable type so key-value filter parameters can be
 * passed to the service as one argument.
 */
package com.bj58.dsap.api.scf.contract;

import com.bj58.spat.scf.serializer.component.annotation.SCFMember;
import com.bj58.spat.scf.serializer.component.annotation.SCFSerializable;

import java.util.Map;

@SCFSerializable
public class Condition {

    @SCFMember
    Map<String, String> scfMap;

    public Map<String, String> getScfMap() {
        return scfMap;
    }

    public void setScfMap(Map<String, String> scfMap) {
        this.scfMap = scfMap;
    }

}
