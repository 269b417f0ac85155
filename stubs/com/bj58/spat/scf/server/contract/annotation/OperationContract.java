// Stand-in for the SCF framework's annotation of the same name.
package com.bj58.spat.scf.server.contract.annotation;

public @interface OperationContract {
}
