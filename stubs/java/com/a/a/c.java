package com.a.a;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

/**
 * Stand-in for the Facebook SDK's request listener: one answer or one error per request.
 */
public interface c {
    void a(String response);

    void a(FileNotFoundException e);

    void a(IOException e);

    void a(MalformedURLException e);
}
