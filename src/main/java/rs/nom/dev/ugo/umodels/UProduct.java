/*
 * Holds a Product record with its id and price columns copied into plain fields at construction.
 */
package rs.nom.dev.ugo.umodels;

import rs.nom.dev.ugo.models.Product;

public class UProduct
{
	public Product	model	= null;
	public int		id		= 0;
	public float	price;

	public UProduct(int productId)
	{
		this(Product.findById(productId));
	}

	public UProduct(Product p)
	{
		model = p;
		id = p.getInteger("id");
		price = p.getFloat("price");
	}
}
