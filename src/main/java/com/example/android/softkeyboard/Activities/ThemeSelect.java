package com.example.android.softkeyboard.Activities;

import androidx.appcompat.app.AppCompatActivity;

/**
 * A titled screen; its title is the label that the manifest gives it.
 */
public class ThemeSelect extends AppCompatActivity {
}
