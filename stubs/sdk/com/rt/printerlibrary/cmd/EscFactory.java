// Stand-in for the RT (Rongta) printer SDK, used by the Rugtek BP02/RP82 screens, for runs and tests.
// Makes command builders for the ESC printer language.
package com.rt.printerlibrary.cmd;

public class EscFactory {
    public Cmd create() {
        return new Cmd(Cmd.ESC);
    }
}
