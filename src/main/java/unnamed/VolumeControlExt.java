package unnamed;

import javax.microedition.media.control.VolumeControl;

/**
 * Adds nothing to VolumeControl; it only gives the type a name in this package.
 */
public interface VolumeControlExt extends VolumeControl
{
}
