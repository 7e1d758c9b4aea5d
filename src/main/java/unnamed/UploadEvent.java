package unnamed;

import java.util.EventObject;

/**
 * Carries the uploader as its source. The constructor does not set fileName.
 */
public final class UploadEvent extends EventObject {
	
	public String fileName;
    
    public UploadEvent(Object source) {
        super(source);
    }
}
