package com.pb.spectrum.platform.server.common.security.acl.entity.acl;

import com.pb.spectrum.api.persistence.Id;
import com.pb.spectrum.api.persistence.NodeEntity;
import com.pb.spectrum.api.persistence.Property;
import com.pb.spectrum.platform.common.security.persistence.api.acl.ObjectIdentityMetadata;

import java.io.Serializable;

import org.springframework.security.acls.model.Acl;

/**
 * A single ACL cache entry
 *
 */
@NodeEntity(name="AclCacheEntry")
public class EntityAclCacheEntry implements Serializable
{
	/**
	 * Same value the cache uses as its map key.
	 */
	@Id
	private ObjectIdentityMetadata  id;
	
	/**
	 * Stored without AclImpl's transient strategies; EntityAclCache restores them on read.
	 */
	@Property
	private Acl acl;
	
	public EntityAclCacheEntry() {}
	
	/**
	 * Constructs new instance using provided {@code Acl}.
	 * @param acl instance of {@code Acl}
	 */
	public EntityAclCacheEntry(Acl acl)
	{
	    // Wraps the ACL's identity even when it already is an ObjectIdentityMetadata; acl must not
	    // be null.
	    this.id = new ObjectIdentityMetadata(acl.getObjectIdentity());
		this.acl = acl;
	}

	public ObjectIdentityMetadata getId()
	{
		return id;
	}

	/**
	 * Sets id of the {@code ObjectIdentity} for the ACL cache entry
	 * @param id id of the {@code ObjectIdentity} for the ACL instance
	 */
	public void setId(ObjectIdentityMetadata id)
	{
		this.id = id;
	}

	public Acl getAcl()
	{
		return acl;
	}

	/**
	 * Sets the {@code Acl} instance into this cache entry
	 * @param acl {@code Acl} instance be associated with the {@code ObjectIdentity}
	 */
	public void setAcl(Acl acl)
	{
		this.acl = acl;
	}
}
