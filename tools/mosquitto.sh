#!/usr/bin/env bash
# Starts Debian's mosquitto on 127.0.0.1:1883 (the MQTT broker of class signalling) unless one is already listening.
if ! (exec 3<>/dev/tcp/127.0.0.1/1883) 2>/dev/null; then
  /usr/sbin/mosquitto -d -p 1883 2>/dev/null || mosquitto -d -p 1883
fi
