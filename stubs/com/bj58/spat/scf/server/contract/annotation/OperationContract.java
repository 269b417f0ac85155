// Stand-in for an SCF framework annotation.
package com.bj58.spat.scf.server.contract.annotation;

public @interface OperationContract {
}
