// Stand-in for the Flutter engine (not served here): marks a plugin that can be added to an engine; plugins do nothing here.
package io.flutter.embedding.engine.plugins;

public interface FlutterPlugin {
}
