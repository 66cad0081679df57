// Stand-in for the Flutter path_provider plugin (not served here): does nothing; it only lets the app add it to an engine.
package io.flutter.plugins.pathprovider;

import io.flutter.embedding.engine.plugins.FlutterPlugin;

public class PathProviderPlugin implements FlutterPlugin {
}
