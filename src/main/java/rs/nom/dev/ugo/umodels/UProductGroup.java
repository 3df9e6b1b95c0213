/*
 * Holds a ProductGroup record and lazily loads its Product records through getAll, caching the
 * list until clearProducts drops it.
 */
package rs.nom.dev.ugo.umodels;

import java.util.List;

import rs.nom.dev.ugo.models.Product;
import rs.nom.dev.ugo.models.ProductGroup;

public class UProductGroup
{
	public ProductGroup	model		= null;
	private List<Product>	products	= null;

	public UProductGroup(int productGroupId)
	{
		this(ProductGroup.findById(productGroupId));
	}

	public UProductGroup(ProductGroup p)
	{
		model = p;
	}
	
	public List<Product> getProducts()
	{
		// Null means not yet loaded or cleared, so the next call queries again.
		if(products==null)
		{
			products = model.getAll(Product.class);
		}
		return products;
	}
	
	public void clearProducts()
	{
		products = null;
	}
}
