package unnamed;

import java.util.EventObject;

/**
 * Carries the uploader as its source. The constructor does not set response.
 */
public final class UploadEvent extends EventObject {
	
	public String response;
    
    public UploadEvent(Object source) {
        super(source);
    }
}
