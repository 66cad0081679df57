// Stand-in for the Flutter sqflite plugin (not served here): does nothing; it only lets the app add it to an engine.
package com.tekartik.sqflite;

import io.flutter.embedding.engine.plugins.FlutterPlugin;

public class SqflitePlugin implements FlutterPlugin {
}
