package com.velletec.pos.sale;

import org.junit.Test;

/** Starts the program (README: mvn -B -q test -Pstart). Placeholder until MRApplication and MainActivity compile. */
public class StartProgram {

    @Test
    public void start() {
        System.out.println("not yet");
    }
}
