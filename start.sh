#!/bin/bash
# Starts the MIDlet in MicroEmulator's window: ./start.sh WIDTH HEIGHT [notouch]
# (240 320 or 176 208). Without a display it runs under Xvfb (xvfb-run).
set -e
cd "$(dirname "$0")"
W=${1:-240}; H=${2:-320}; TOUCH=true
[ "$3" = notouch ] && TOUCH=false
[ -f target/ertebat.jar ] || mvn -q -B -DskipTests package
EMU=$(find ~/.m2/repository/org/microemu/microemulator/2.0.4 -name 'microemulator-2.0.4.jar')
DEV=$(mktemp -d)
mkdir -p "$DEV/device"
cat > "$DEV/device/device.xml" <<XML
<?xml version="1.0" encoding="UTF-8" ?>
<device name="Resizable ${W}x${H}" extends="/org/microemu/device/resizable/device.xml" xmlns="http://www.microemu.org/2.0.2/">
	<display resizable="true">
		<rectangle><x>0</x><y>0</y><width>$W</width><height>$H</height></rectangle>
		<paintable><x>0</x><y>0</y><width>$W</width><height>$H</height></paintable>
	</display>
	<input>
		<haspointerevents>$TOUCH</haspointerevents>
		<haspointermotionevents>$TOUCH</haspointermotionevents>
	</input>
</device>
XML
RUN="java -cp $EMU:target/ertebat.jar:$DEV org.microemu.app.Main --usesystemclassloader -d device/device.xml net.melsafen.ertebat.ErtebatMidlet"
if [ -z "$DISPLAY" ]; then exec xvfb-run -a -s "-screen 0 800x600x24" $RUN; else exec $RUN; fi
