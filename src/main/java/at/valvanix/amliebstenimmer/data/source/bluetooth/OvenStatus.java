package at.valvanix.amliebstenimmer.data.source.bluetooth;

import at.valvanix.amliebstenimmer.data.source.bluetooth.converter.UIntConverter;

import java.io.Serializable;

/**
 * The oven's status, read from its 26-byte STATUS payload: twelve 2-byte fields, then two single
 * bytes, in this order: heater active, door open, program active, cooling down, cooling down done,
 * program paused, temperature reached, baking done, baking possible, post-baking (each a flag,
 * anything but 0 is set), the oven temperature, the remaining duration in seconds; then the program
 * index and the cooling progress (0 to 255).
 */
public class OvenStatus implements Serializable {

    public boolean isHeaterActive;
    public boolean isDoorOpen;
    public boolean isProgramActive;
    public boolean isCoolingDown;
    public boolean isCoolingDownDone;
    public boolean isProgramPaused;
    public boolean isTemperatureReached;
    public boolean isBakingDone;
    public boolean isBakingPossible;
    public boolean isPostBaking;
    public int tempOven;
    public int duration;
    public int programIndex;
    public int progress;

    public OvenStatus(byte[] heaterActive, byte[] doorOpen, byte[] programActive, byte[] coolingDown,
                      byte[] coolingDownDone, byte[] programPaused, byte[] temperatureReached, byte[] bakingDone,
                      byte[] bakingPossible, byte[] postBaking, byte[] tempOven, byte[] duration,
                      byte programIndex, byte progress) {
        isHeaterActive = UIntConverter.uInt16ToInt(heaterActive) != 0;
        isDoorOpen = UIntConverter.uInt16ToInt(doorOpen) != 0;
        isProgramActive = UIntConverter.uInt16ToInt(programActive) != 0;
        isCoolingDown = UIntConverter.uInt16ToInt(coolingDown) != 0;
        isCoolingDownDone = UIntConverter.uInt16ToInt(coolingDownDone) != 0;
        isProgramPaused = UIntConverter.uInt16ToInt(programPaused) != 0;
        isTemperatureReached = UIntConverter.uInt16ToInt(temperatureReached) != 0;
        isBakingDone = UIntConverter.uInt16ToInt(bakingDone) != 0;
        isBakingPossible = UIntConverter.uInt16ToInt(bakingPossible) != 0;
        isPostBaking = UIntConverter.uInt16ToInt(postBaking) != 0;
        this.tempOven = UIntConverter.uInt16ToInt(tempOven);
        this.duration = UIntConverter.uInt16ToInt(duration);
        this.programIndex = UIntConverter.uInt8ToInt(programIndex);
        this.progress = UIntConverter.uInt8ToInt(progress);
    }

    /**
     * A copy of the given status with another remaining duration.
     */
    public OvenStatus(OvenStatus status, int duration) {
        isHeaterActive = status.isHeaterActive;
        isDoorOpen = status.isDoorOpen;
        isProgramActive = status.isProgramActive;
        isCoolingDown = status.isCoolingDown;
        isCoolingDownDone = status.isCoolingDownDone;
        isProgramPaused = status.isProgramPaused;
        isTemperatureReached = status.isTemperatureReached;
        isBakingDone = status.isBakingDone;
        isBakingPossible = status.isBakingPossible;
        isPostBaking = status.isPostBaking;
        tempOven = status.tempOven;
        programIndex = status.programIndex;
        progress = status.progress;
        this.duration = duration;
    }
}
