/*
 * Base class for the endpoint tests. Each request runs through MockMvc in one Spring Boot context,
 * must answer with HTTP 200, and is read either as raw text or as a parsed Jackson tree.
 */
package com.melnelor.flow;

import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.UUID;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

/**
 * Requests against the started application's context.
 */
@SpringBootTest
@AutoConfigureMockMvc
abstract class ApiTest {
    @Autowired
    MockMvc mvc;

    final ObjectMapper mapper = new ObjectMapper();

    MockHttpServletResponse call(MockHttpServletRequestBuilder request) throws Exception {
        // Fails the test on any status other than 200 and returns the response for header or body
        // checks.
        return mvc.perform(request).andExpect(status().isOk()).andReturn().getResponse();
    }

    String text(MockHttpServletRequestBuilder request) throws Exception {
        return call(request).getContentAsString();
    }

    JsonNode read(MockHttpServletRequestBuilder request) throws Exception {
        return mapper.readTree(text(request));
    }

    static String unique(String prefix) {
        // Appends the first eight characters of a random UUID, for example model plus eight hex
        // digits, so stored names and ids differ between tests.
        return prefix + UUID.randomUUID().toString().substring(0, 8);
    }
}
