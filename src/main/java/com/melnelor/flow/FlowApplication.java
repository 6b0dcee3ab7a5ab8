package com.melnelor.flow;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

/**
 * Starts the flow service, with every bean under com.melnelor (the stand-ins in stubs/ too).
 */
@SpringBootApplication(scanBasePackages = "com.melnelor")
public class FlowApplication {
    public static void main(String[] args) {
        SpringApplication.run(FlowApplication.class, args);
    }
}
