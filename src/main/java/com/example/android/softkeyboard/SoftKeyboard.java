package com.example.android.softkeyboard;

import android.inputmethodservice.InputMethodService;

/**
 * This package's input method, declared in the manifest so that the system lists it.
 */
public class SoftKeyboard extends InputMethodService {
}
